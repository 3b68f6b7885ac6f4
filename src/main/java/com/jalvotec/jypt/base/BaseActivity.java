/*
 * Wraps every subclass screen in a shared shell. onCreate installs activity_base, tints the status
 * bar white with dark icons, binds the title bar, status spacer and divider, and registers the
 * activity with the application; onDestroy removes that registration. A subclass must call
 * super.onCreate before setContentView(int), because the override adds the inflated layout into
 * the content root that onCreate looks up. Later calls such as setState2, setNoState and
 * setNoTitle restyle or hide parts of the shell. The loading-dialog field is shared by
 * showProgressDialog, closeProgressDialog and onDestroy.
 */
package com.jalvotec.jypt.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestOptions;
import com.dou361.dialogui.DialogUIUtils;
import com.gang.glib.utils.ToastUtils;
import com.gang.glib.widget.ActionBar;
import com.gyf.barlibrary.ImmersionBar;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.constant.MyApp;

/**
 * Activity基类：
 * 1.实现沉浸式状态栏和通用标题栏
 * 2.子类通过setContentView加载的布局会被添加到标题栏下方
 */

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Glide request options for subclasses; a failed image load falls back to a plain gray
     * drawable.
     */
    public RequestOptions options = new RequestOptions()
            .error(new ColorDrawable(Color.GRAY));
    protected ActionBar actionbar;
    protected View line;
    protected View state;
    /**
     * 内容根布局
     */
    protected RelativeLayout llBasetitleRoot;
    /**
     * A single loading dialog reused across show and close calls; onDestroy dismisses it so it
     * does not outlive the window.
     */
    Dialog loading;
    /**
     * 子类添加的根布局
     */
    public View rootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the framework method, not the override below, so the base shell becomes the window
        // content before initView looks up its children.
        super.setContentView(R.layout.activity_base);
        //设置沉浸式状态栏
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)
                .init();
        // Must run after the base layout is set, since it finds views inside it; it also fills
        // llBasetitleRoot, which setContentView relies on.
        initView();
        // Registered here and removed in onDestroy, so the application's activity list follows the
        // lifecycle.
        MyApp.getApplication().addActivity(this);
    }

    /**
     * 将子类布局添加到基类布局中
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, then attached below the divider at match-parent size. Only the
        // layout-id overload is routed here, so setContentView(View) still replaces the whole
        // shell. If this runs before onCreate has found the root, the view is inflated but never
        // attached.
        rootView = getLayoutInflater().inflate(layoutResID, null);
        //顶部还有Title，所以内容布局位于分割线下方
        RelativeLayout.LayoutParams relLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relLP.addRule(RelativeLayout.BELOW, R.id.line);
        if (llBasetitleRoot != null) {
            llBasetitleRoot.addView(rootView, relLP);
        }
    }

    /**
     * 初始化标题栏和状态栏视图
     */
    private void initView() {


        actionbar = findViewById(R.id.actionbar);
        llBasetitleRoot = findViewById(R.id.ll_basetitle_root);
        // The default back arrow closes the screen; setState2 swaps it for the light variant.
        actionbar.setLeftIcon(R.mipmap.back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionbar.setCenterTextColor(R.color.black);
        actionbar.setRightTextColor(R.color.black);
        line = findViewById(R.id.line);
        state = findViewById(R.id.state);
        // Runs after state has been looked up, because initState dereferences it.
        initState();
        actionbar.setBackgroundResource(R.color.main_color);

    }

    /**
     * 初始化状态栏
     */
    private void initState() {
        // Stretches the spacer view to the system status-bar height, so the title bar starts below
        // the immersive status bar.
        ViewGroup.LayoutParams layoutParams = state.getLayoutParams();
        layoutParams.height = getStatusBarHeight(this);
        state.setLayoutParams(layoutParams);
    }

    /**
     * Alternate light-on-dark style: white title and right text, a different back icon, and the
     * status spacer painted main_color so it blends with the title bar.
     */
    public void setState2() {
        actionbar.setBackgroundResource(R.color.main_color);
        actionbar.setCenterTextColor(R.color.white);
        actionbar.setLeftIcon(R.mipmap.ic_back_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionbar.setRightTextColor(R.color.white);
        state.setBackgroundResource(R.color.main_color);
    }

    /**
     * GONE rather than INVISIBLE, so the spacer's height is released and the title bar moves up to
     * the top edge.
     */
    public void setNoState() {
        state.setVisibility(View.GONE);

    }

    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度
     */
    private int getStatusBarHeight(Context context) {
        // Looks up the platform dimen by name. If the system does not define it, the identifier is
        // 0 and getDimensionPixelSize throws a NotFoundException.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * 显示加载框
     */

    public void showProgressDialog() {
        try {
            // A new dialog is created only when none exists or the previous one is no longer
            // showing, so repeated calls while loading keep a single dialog on screen.
            if (loading == null || !loading.isShowing()) {
                loading = DialogUIUtils.showLoading(this, "加载中...", true, false, true, true).show();
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller carries on.
            e.printStackTrace();
        }
    }

    /**
     * 取消progressDialog
     */
    public void closeProgressDialog() {
        try {
            // The reference is kept after dismissal; the next showProgressDialog finds it not
            // showing and creates a fresh one.
            if (loading != null) {
                DialogUIUtils.dismiss(loading);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示Toast，空文本不显示
     */
    public void showToast(String text) {
        // Null and "" are skipped, but whitespace such as " " is still shown.
        if (text != null && !text.equals("")) {
            ToastUtils.showToast(this, text);
        }
    }

    public void shareWeb(String title, String text, String url, String img) {

    }

    /**
     * 隐藏当前title
     */
    public void setNoTitle() {
        actionbar.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
    }

    /**
     * Convenience overload that builds an explicit intent for the given activity class.
     */
    public void startActivity(Class classs) {
        startActivity(new Intent(this, classs));
    }

    /**
     * 将指定View转化成bitmap
     *
     * @param view   指定view
     * @param width  目标width
     * @param height 目标height
     * @return 转化成bitmap
     */
    public Bitmap convertViewToBitmap(View view, int width, int height) {
        // ARGB_8888 uses 4 bytes per pixel, so 100 x 200 needs 80,000 bytes; a width or height of
        // zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Draws the view at its current layout size; anything outside width x height is clipped.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 生命周期标准销毁操作
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //关闭dialog
        if (loading != null) {
            // Dismisses a dialog that is still open, so it does not leak the closing activity's
            // window.
            loading.dismiss();
        }
        // Releases the immersion settings applied in onCreate.
        ImmersionBar.with(this).destroy();
        MyApp.getApplication().removeActivity(this);
    }

    public void callPhone(String mobile) {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + mobile));
        // NEW_TASK lets the dialer start in its own task. ACTION_DIAL only pre-fills the number
        // and does not place the call; for example, "123" becomes tel:123.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


}

/*
 * Gives fragments a shared wrapper layout plus helpers for loading dialogs, toasts, window
 * dimming, rounded image corners and starting screens or the dialer. getRoot inflates
 * base_fragment, finds its rl_root container and places the subclass view inside it, then returns
 * the wrapper for use as the fragment's view. Both show overloads and closeProgressDialog work on
 * one loading-dialog field.
 */
package com.jalvotec.jypt.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dou361.dialogui.DialogUIUtils;
import com.gang.glib.utils.GlideRoundTransform1;
import com.gang.glib.utils.ToastUtils;
import com.gang.glib.widget.NumberProgressBar;
import com.jalvotec.jypt.R;

public abstract class BaseFragment extends Fragment{

    /**
     * Glide defaults: a gray drawable on error, both source and transformed images cached on disk,
     * center-cropped, and loaded at high priority.
     */
    public RequestOptions options = new RequestOptions()
            .error(new ColorDrawable(Color.GRAY))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .priority(Priority.HIGH);
    protected RelativeLayout rlRoot;
    View rootViews;

    /**
     * 将子布局添加到base_fragment根布局中
     */
    public View getRoot(View rootViews) {
        //获取跟布局
        this.rootViews = LayoutInflater.from(getActivity()).inflate(R.layout.base_fragment, null);
        //初始化base_fragment布局
        initView(this.rootViews);
        // The parameter shadows the field. The field holds the inflated wrapper, while the
        // parameter is the subclass content added into rl_root.
        if (rlRoot != null) {
            rlRoot.addView(rootViews);
        }

        // Returns the wrapper, not the view passed in, so the caller's view sits one level down.
        return this.rootViews;
    }

    private void initView(View rootViews) {

        rlRoot = rootViews.findViewById(R.id.rl_root);
    }

    Dialog loading;

    /**
     * 加载dialog
     */
    public void showProgressDialog(String holdmsg) {
      
            // Reuses the dialog while it is still showing; exceptions from creating it are not
            // caught here.
            if (loading == null || !loading.isShowing()) {
                // An empty holdmsg falls back to the default text. holdmsg must not be null,
                // because equals is called on it.
                loading = DialogUIUtils.showLoading(getActivity(), holdmsg.equals("") ? "加载中..." : holdmsg, true, false, true, true).show();
            }


    }

    /**
     * 加载dialog
     */
    public void showProgressDialog() {
        
            if (loading == null || !loading.isShowing()) {
                loading = DialogUIUtils.showLoading(getActivity(), "加载中...", true, false, true, true).show();
            }


    }
    /**
     * Sets the alpha of the whole window, for example 0.5f for half transparent or 1f to restore
     * it. FLAG_DIM_BEHIND is added on every call and never cleared here.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    /**
     * 设置圆角
     *
     * @return
     */
    public GlideRoundTransform1 getTransformation() {
        // The corner radius is 5 dp, converted to pixels for the current screen density.
        GlideRoundTransform1 transform = new GlideRoundTransform1(getContext(), NumberProgressBar.dip2px(getContext(), 5));
        transform.setExceptCorner(false, false, true, true);//下面两个角设置为圆角；
        return transform;
    }

    /**
     * 取消dialog
     */
    public void closeProgressDialog() {
        
            if (loading != null) {
                // The field is not cleared, so the next show call creates a new dialog once this
                // one is gone.
                DialogUIUtils.dismiss(loading);
            }
    }

    /**
     * 显示Toast，空文本不显示
     */
    public void showToast(String text) {
        if (text != null && !text.equals("")) {
            ToastUtils.showToast(getContext(), text);
        }
    }

    /**
     * Only null and "" count as empty; " " returns false.
     */
    public boolean textIsEmpty(String text) {
        if (null == text || "".equals(text)) {
            return true;
        }
        return false;
    }

    public void startActivity(Class classs) {
        startActivity(new Intent(getActivity(),classs));

    }
    public void callPhone(String mobile) {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + mobile));
        // ACTION_DIAL opens the dialer with the number pre-filled; NEW_TASK starts it in its own
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}

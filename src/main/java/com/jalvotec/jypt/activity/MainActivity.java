/*
 * Hosts the tabbed home screen: a radio group switches between fragments tagged "main", "goods",
 * "tw" and "user" in one container, creating each on first use and hiding the rest. mFragmentList
 * tracks every fragment that hide() must cover, including those restored after recreation. When
 * the user is logged in, it passes the saved phone number to TagAliasOperatorHelper as an alias.
 * The release button opens the goods-release screen only when the cached or freshly fetched "ver"
 * value is "1"; otherwise a dialog offers the verification screen. Pressing back twice within two
 * seconds exits the app.
 */
package com.jalvotec.jypt.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dou361.dialogui.DialogUIUtils;
import com.flyco.roundview.RoundTextView;
import com.gang.glib.bean.Event;
import com.gang.glib.utils.SharedUtils;
import com.google.gson.Gson;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.TagAliasOperatorHelper;
import com.jalvotec.jypt.base.BaseActivity;
import com.jalvotec.jypt.bean.UserDataBean;
import com.jalvotec.jypt.constant.MyApp;
import com.jalvotec.jypt.fragment.FragmentFX;
import com.jalvotec.jypt.fragment.FragmentMain;
import com.jalvotec.jypt.fragment.FragmentTw;
import com.jalvotec.jypt.fragment.FragmentUser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    protected FrameLayout flContext;
    protected RadioGroup rgMain;
    protected RadioButton mainTab1;
    protected RadioButton mainTab2;
    protected RadioButton mainTab3;
    protected RadioButton mainTab4;
    protected RadioButton mainTab5;
    protected ImageView btnMyRelease;
    public RoundTextView tvRemind;
    /**
     * Every fragment added by showFragment or restored in onCreate; hide() hides exactly these.
     */
    List<Fragment> mFragmentList = new ArrayList<>();
    FragmentTransaction transaction;
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager re-adds the earlier fragments, so they are
        // collected here. Without this, hide() would not cover them and several tabs could show at
        // once. It must run before initView, whose showFragment calls rely on the list.
        if (savedInstanceState != null) mFragmentList.addAll(getSupportFragmentManager().getFragments());
        super.setContentView(R.layout.activity_main);
        initView();
        setNoTitle();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        if (MyApp.isLogin(this)) {
            //设置别名
            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean
                    (
                            2, null,
                            SharedUtils.getData(this, "phone"), true
                    );
            // Only logged-in users get the alias, built from the "phone" value that LoginActivity
            // saved.
            TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), 2, tagAliasBean);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPayResult(Event<String> event) {

    }

    public void initView() {
        flContext = findViewById(R.id.fl_context);
        rgMain = findViewById(R.id.rg_main);
        mainTab1 = findViewById(R.id.main_tab_1);
        mainTab2 = findViewById(R.id.main_tab_2);
        mainTab3 = findViewById(R.id.main_tab_3);
        mainTab4 = findViewById(R.id.main_tab_4);
        mainTab5 = findViewById(R.id.main_tab_5);
        rgMain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The third tab has no branch, so checking it leaves the current fragment showing.
                if (checkedId == R.id.main_tab_1) {
                    showFragment("main");
                } else if (checkedId == R.id.main_tab_2) {
                    showFragment("goods");
                } else if (checkedId == R.id.main_tab_4) {
                    showFragment("tw");
                } else if (checkedId == R.id.main_tab_5) {
                    showFragment("user");
                }
            }
        });
        // Creating "user" first and then "main" leaves both created, with "user" hidden by the
        // second call's hide() and "main" visible at launch.
        showFragment("user");
        showFragment("main");
        btnMyRelease = findViewById(R.id.btn_my_release);
        btnMyRelease.setOnClickListener(this);
        tvRemind = findViewById(R.id.tv_remind);
    }

    /**
     * Tag of the fragment most recently requested through showFragment.
     */
    String tags;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Returns the Base64 form of the SHA digest of the first signing certificate that yields a
     * non-empty string, trimmed of the trailing newline that Base64.DEFAULT adds; returns "" when
     * the package or the algorithm is not found.
     */
    public static String getApplicationHashKey(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo pkgInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : pkgInfo.signatures) {
                MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(signature.toByteArray());
                String str = Base64.encodeToString(digest.digest(), Base64.DEFAULT).trim();
                if (str.length() > 0) {
                    return str;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_my_release) {
            // "ver" holds the profile's realname value cached at login; "1" skips the network
            // check.
            if (SharedUtils.getData(this, "ver").equals("1"))
                startActivity(ReleaseGoodsActivity.class);
            else {
                getVerState();
            }
        }
    }

    Dialog tipDialog;

    private void showTip() {
        View view = LayoutInflater.from(this).inflate(R.layout.ver_tip_layout, null);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                startActivity(VerActivity.class);
            }
        });

        // tipDialog is assigned only after the listeners are set; this works because they can fire
        // only once the dialog is shown.
        tipDialog = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
    }

    /**
     * Refreshes the cached profile fields before deciding, so a verification completed since login
     * is picked up without logging in again.
     */
    private void getVerState() {
        HashMap<String, String> map = new HashMap<>();
        new InternetRequestUtils(this).post(map, "http://shop.example/api/v1.user/personal", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int errorNo, String strMsg) {
                showToast(strMsg);
            }

            @Override
            public void onSuccess(String result) {
                UserDataBean data = new Gson().fromJson(result, UserDataBean.class);
                UserDataBean.DataBean userInfo = data.getData();
                SharedUtils.saveData(MainActivity.this, "nickname", userInfo.getNickname());
                SharedUtils.saveData(MainActivity.this, "head", userInfo.getHeadimg());
                SharedUtils.saveData(MainActivity.this, "ver", userInfo.getRealname());
                if (userInfo.getRealname().equals("1"))
                    startActivity(ReleaseGoodsActivity.class);
                else
                    showTip();
            }
        });
    }

    /**
     * Runs two transactions: hide() commits one that hides all tracked fragments, then a second
     * either shows the fragment already registered under the tag or adds a new one. An unknown tag
     * gets a FragmentMain stored under that tag.
     */
    private void showFragment(String tags) {
        this.tags = tags;
        hide();
        transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tags);
        if (fragment == null) {
            if (tags.equals("main")) {
                fragment = new FragmentMain();
                mFragmentList.add(fragment);
                transaction.add(R.id.fl_context, fragment, tags);
            } else if (tags.equals("goods")) {
                fragment = new FragmentFX();
                mFragmentList.add(fragment);
                transaction.add(R.id.fl_context, fragment, tags);
            } else if (tags.equals("tw")) {
                fragment = new FragmentTw();
                mFragmentList.add(fragment);
                transaction.add(R.id.fl_context, fragment, tags);
            } else if (tags.equals("user")) {
                fragment = new FragmentUser();
                mFragmentList.add(fragment);
                transaction.add(R.id.fl_context, fragment, tags);
            } else {
                fragment = new FragmentMain();
                mFragmentList.add(fragment);
                transaction.add(R.id.fl_context, fragment, tags);
            }
        } else {
            transaction.show(fragment);
        }
        // commitAllowingStateLoss lets the switch go through even after the state is saved, at the
        // risk that it is not restored; hide() uses a plain commit.
        transaction.commitAllowingStateLoss();

    }

    private void hide() {
        transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : mFragmentList) {
            transaction.hide(fragment);
        }
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same two-second rule as on the login screen: the first press shows the hint, and a
            // second press within 2000 ms exits.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                showToast(getString(R.string.main_exit_app));
                mExitTime = System.currentTimeMillis();
            } else {
                MyApp.getApplication().exitApp();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Account settings screen: getData loads the user's profile from the server, caches nickname,
 * avatar and verification flag in shared preferences, and fills the views. Every edit (nickname
 * dialog, sex sheet, birthday picker, avatar picker) goes through modify or modifyHead. These post
 * the change and, on success, call getData again, so the screen shows what the server holds.
 * userInfo stays null until the first load succeeds, and the clicks that need it return early
 * until then. Real-name verification runs in VerActivity under request code 125, and a RESULT_OK
 * back from it reloads the profile.
 */
package com.jalvotec.jypt.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.TieBean;
import com.dou361.dialogui.listener.DialogUIItemListener;
import com.gang.glib.utils.CheckImageUtils;
import com.gang.glib.utils.DataPickerUtil;
import com.gang.glib.utils.SharedUtils;
import com.gang.glib.utils.TimeUtil;
import com.gang.glib.widget.CircleImageView;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.LauncherActivity;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BaseActivity;
import com.jalvotec.jypt.bean.UserDataBean;
import com.jalvotec.jypt.constant.MyApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    protected CircleImageView ivHead;
    protected TextView tvName;
    protected TextView tvNickname;
    protected TextView tvSex;
    protected TextView tvBir;
    protected LinearLayout tvClearData;
    protected LinearLayout tvUpdate;
    protected TextView tvKfwx;
    protected TextView btnExit;
    protected TextView tvVer;
    protected LinearLayout llHead;
    protected LinearLayout llVer;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionbar.setCenterText("系统设置");
        setContentView(R.layout.activity_setting);
        initView();
        getData();
    }

    @Override
    public void onClick(View v) {
        if (v == ivHead) {
            // The image picker result comes back through onActivityResult under
            // PictureConfig.CHOOSE_REQUEST.
            CheckImageUtils.checkOneImg(this, true);
        } else if (v == tvName) {

        } else if (v == tvNickname) {
            showEdit();
        } else if (v == tvSex) {
            chooseSex();
        } else if (v == tvBir) {
            new DataPickerUtil(this, new DataPickerUtil.DataCall() {
                @Override
                public void start(Date date) {
                    // The label updates before the server confirms; the reload after a successful
                    // modify then replaces it with the stored birthday.
                    tvBir.setText(TimeUtil.formatData(date));
                    modify("birthday", TimeUtil.formatData(date));
                }

                @Override
                public void end(Date time) {

                }
            }).checkData();
        } else if (v == tvClearData) {
            showProgressDialog();
            // Shows a progress dialog for one second, ignoring the 200 ms ticks, then reports
            // success.
            new CountDownTimer(1000, 200) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    closeProgressDialog();
                    showToast("清除成功");
                }
            }.start();
        } else if (v == tvUpdate) {

        } else if (v == tvKfwx) {
            // Nothing to copy until getData has loaded the profile.
            if (userInfo == null) {
                return;
            }
            // 获取系统剪贴板
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
            ClipData clipData = ClipData.newPlainText("Label", userInfo.getWechat());
            // 把数据集设置（复制）到剪贴板
            clipboard.setPrimaryClip(clipData);
            showToast("复制成功");
        } else if (v == btnExit) {
            // Removes every shared-preference value written through SharedUtils, not just the
            // cached profile fields.
            SharedUtils.removeAllData(this);
            Intent i = new Intent(this, LauncherActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The launcher is started before finishAll closes the tracked activities, so the app
            // still has a screen to show.
            startActivity(i);
            MyApp.getActivityManage().finishAll();
        } else if (v == tvVer) {
            if (userInfo == null) {
                return;
            }
            // A realname of "1" means verified, the same value getData shows as verified, so a
            // verified user is not sent to verify again.
            if (userInfo.getRealname().equals("1")) {//已经认证
                return;
            }
            // Request code 125 is matched in onActivityResult to reload the profile after
            // verification succeeds.
            startActivityForResult(new Intent(this, VerActivity.class), 125);
        } else if (v == llHead) {
            CheckImageUtils.checkOneImg(this, true);
        } else if (v == btnXieyi1) {
            Intent intent = new Intent(this, FWBDetailActivity.class);
            intent.putExtra("title", "用户协议");
            startActivity(intent);
        } else if (v == btnYinsi) {
            Intent intent = new Intent(this, FWBDetailActivity.class);
            intent.putExtra("title", "隐私政策");
            startActivity(intent);
        }
    }

    protected TextView btnXieyi1;
    protected TextView btnYinsi;

    /**
     * Holds the nickname dialog so its OK listener can dismiss it; it is assigned before any click
     * can happen.
     */
    Dialog show;

    private void showEdit() {
        View view = LayoutInflater.from(this).inflate(R.layout.edit_layout, null);
        EditText input = view.findViewById(R.id.et_input);
        // Prefills the current nickname so the user edits it rather than retyping it.
        input.setText(tvNickname.getText().toString());
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty nickname is rejected locally and the dialog stays open.
                if (input.getText().toString().equals("")) {
                    showToast("请输入内容");
                    return;
                }
                modify("nickname", input.getText().toString());
                show.dismiss();
            }
        });
        show = DialogUIUtils.showCustomAlert(this, view, Gravity.CENTER).show();
    }

    /**
     * Sheet entries; the item listener reads this field by position, so it must stay the list
     * shown by the last sheet.
     */
    List<TieBean> strings = new ArrayList<>();

    private void chooseSex() {
        strings = new ArrayList<>();
        strings.add(new TieBean("男"));
        strings.add(new TieBean("女"));
        DialogUIUtils.showSheet(this, strings, "取消", Gravity.BOTTOM, true, true, new DialogUIItemListener() {
            @Override
            public void onItemClick(CharSequence text, int position) {
                tvSex.setText(strings.get(position).getTitle());
                // Positions 0 and 1 are sent as "1" and "2", the codes getData maps back to the
                // two sexes; "0" is only ever shown, never sent from here.
                modify("sex", (position + 1) + "");
            }
        }).show();
    }

    private void initView() {
        ivHead = findViewById(R.id.iv_head);
        ivHead.setOnClickListener(this);
        tvName = findViewById(R.id.tv_name);
        tvName.setOnClickListener(this);
        tvNickname = findViewById(R.id.tv_nickname);
        tvNickname.setOnClickListener(this);
        tvSex = findViewById(R.id.tv_sex);
        tvSex.setOnClickListener(this);
        tvBir = findViewById(R.id.tv_bir);
        tvBir.setOnClickListener(this);
        tvClearData = findViewById(R.id.tv_clear_data);
        tvClearData.setOnClickListener(this);
        tvUpdate = findViewById(R.id.tv_update);
        tvUpdate.setOnClickListener(this);
        tvKfwx = findViewById(R.id.tv_kfwx);
        tvKfwx.setOnClickListener(this);
        btnExit = findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(this);

        tvVer = findViewById(R.id.tv_ver);
        tvVer.setOnClickListener(this);
        llHead = findViewById(R.id.ll_head);
        llHead.setOnClickListener(this);

        llVer = findViewById(R.id.ll_ver);
        // The verification row is shown only when the current time in epoch milliseconds is past
        // this fixed threshold.
        llVer.setVisibility(new Date().getTime() > 1594434756000L ? View.VISIBLE : View.GONE);

        // These two are looked up through rootView from the base class rather than through the
        // activity.
        btnXieyi1 = rootView.findViewById(R.id.btn_xieyi1);
        btnXieyi1.setOnClickListener(this);
        btnYinsi = rootView.findViewById(R.id.btn_yinsi);
        btnYinsi.setOnClickListener(this);
    }

    UserDataBean.DataBean userInfo;

    private void getData() {
        Map<String, String> param = new HashMap<>();
        // Sends an empty parameter map; the server identifies the user without extra fields.
        new InternetRequestUtils(this).post(param, "http://shop.example/api/v1.user/personal", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String err) {
                showToast(err);
            }

            @Override
            public void onSuccess(String result) {
                // Replaces userInfo on each successful load, which also follows every modify and
                // modifyHead.
                userInfo = new Gson().fromJson(result, UserDataBean.class).getData();
                //保存数据
                SharedUtils.saveData(SettingActivity.this, "nickname", userInfo.getNickname());
                SharedUtils.saveData(SettingActivity.this, "head", userInfo.getHeadimg());
                SharedUtils.saveData(SettingActivity.this, "ver", userInfo.getRealname());

                // Falls back to the bundled head image when the avatar URL fails to load.
                Glide.with(SettingActivity.this).load(userInfo.getHeadimg()).apply(options.error(R.mipmap.head)).into(ivHead);
                tvName.setText(userInfo.getUsername());
                tvNickname.setText(userInfo.getNickname());
                // Sex codes: "0" shows as undisclosed, "1" as the first option, anything else as
                // the second.
                tvSex.setText(userInfo.getSex().equals("0") ? "保密" : (userInfo.getSex().equals("1") ? "男" : "女"));
                tvBir.setText(userInfo.getBirthday());
                tvVer.setText(userInfo.getRealname().equals("1") ? "已认证" : "未认证");
                tvKfwx.setText(userInfo.getWechat());
            }
        });
    }

    /**
     * Posts a single field change; on success it reloads the whole profile instead of trusting the
     * local label.
     */
    private void modify(String key, String val) {
        Map<String, String> param = new HashMap<>();
        param.put(key, val);
        new InternetRequestUtils(this).post(param, "http://shop.example/api/v1.user/change", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String err) {
                showToast(err);
            }

            @Override
            public void onSuccess(String result) {
                showToast("修改成功");
                getData();
            }
        });
    }

    private void modifyHead(String headimg) {
        Map<String, String> param = new HashMap<>();
        param.put("headimg", headimg);
        // Uses the post overload with an extra leading null argument, unlike modify.
        new InternetRequestUtils(this).post(null, param, "http://shop.example/api/v1.user/headimg", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String err) {
                showToast(err);
            }

            @Override
            public void onSuccess(String result) {
                getData();
                showToast("修改成功");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled pickers and a canceled verification are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // Only the first selected image is used, by its cut path.
                modifyHead(selectList.get(0).getCutPath());
            } else if (requestCode == 125) {
                getData();
            }
        }
    }
}

/*
 * Runs a two-step phone login on a single input field. At first the field takes a phone number;
 * once a verification code is requested, the number moves to a label and the same field takes the
 * code. The `type` field records which step is active and decides what the login button does. A
 * successful login stores the returned token and user id, loads the profile into shared
 * preferences, then opens the main screen and closes this one. A 60-second countdown spaces out
 * code requests, and pressing back twice quickly exits the app.
 */
package com.jalvotec.jypt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.gang.glib.utils.SharedUtils;
import com.google.gson.Gson;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BaseActivity;
import com.jalvotec.jypt.bean.UserDataBean;
import com.jalvotec.jypt.constant.MyApp;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    protected EditText etContent;
    protected TextView btnGetCode;
    protected RoundTextView btnLogin;
    protected TextView tvPhone;
    protected TextView tvTitle;

    protected CheckBox cbXieyi;
    protected TextView btnXieyi1;
    protected TextView btnYinsi;

    /**
     * Countdown started by showSuccess; kept here so onDestroy can cancel it.
     */
    CountDownTimer timer;

    /**
     * "phone" while the field takes the number, "code" once a code has been sent; only showSuccess
     * changes it, and it never goes back to "phone".
     */
    String type = "phone";
    /**
     * Time of the last back press that only showed the exit hint; it stays zero until the first
     * press.
     */
    private long mExitTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_login);
        setNoTitle();
        initView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_get_code) {
            getCode();
        } else if (v.getId() == R.id.btn_login) {
            // The agreement checkbox gates only this button; the get-code button sends its request
            // without checking it.
            if (!cbXieyi.isChecked()) {
                showToast("请先查看协议");
            } else {
                // In the first step the login button requests a code instead of logging in, so the
                // user can go on without the separate get-code button.
                if (type.equals("phone"))
                    getCode();
                else
                    login();
            }
        } else if (v.getId() == R.id.btn_xieyi1) {
            // Both agreement links open the same detail screen and differ only in the title extra.
            Intent intent = new Intent(this, FWBDetailActivity.class);
            intent.putExtra("title", "用户协议");
            startActivity(intent);
        } else if (v.getId() == R.id.btn_yinsi) {
            Intent intent = new Intent(this, FWBDetailActivity.class);
            intent.putExtra("title", "隐私政策");
            startActivity(intent);

        }

    }

    /**
     * Profile filled in by getData's callback.
     */
    UserDataBean.DataBean userInfo;

    private void login() {
        // Four characters is the minimum accepted here, while showSuccess caps input at six, so
        // codes of 4 to 6 characters are sent to the server.
        if (etContent.getText().toString().length() < 4) {
            showToast("请输入验证码");
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The number comes from tvPhone, which showSuccess filled in; this method is reachable
        // only when type is "code".
        map.put("phone", tvPhone.getText().toString());
        map.put("code", etContent.getText().toString());
        new InternetRequestUtils(this).post(map, "http://shop.example/api/v1.login", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int errorNo, String strMsg) {
                showToast(strMsg);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    // Both values are read from the "data" object; a missing key throws
                    // JSONException, which is only printed, so nothing is stored and the user
                    // stays on this screen.
                    String token = new JSONObject(result).getJSONObject("data").getString("token");
                    String user_id = new JSONObject(result).getJSONObject("data").getString("__user_id__");

                    SharedUtils.saveData(LoginActivity.this, "token", token);
                    SharedUtils.saveData(LoginActivity.this, "user_id", user_id);
                    // The profile request only starts here; navigation away happens in its
                    // callback, not in this method.
                    getData();
                    SharedUtils.saveData(LoginActivity.this, "phone", tvPhone.getText().toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void getData() {
        HashMap<String, String> map = new HashMap<>();
        // On success it caches nickname, avatar and the realname value under "ver", which
        // MainActivity checks before allowing a release. It then replaces this screen with
        // MainActivity.
        new InternetRequestUtils(this).post(map, "http://shop.example/api/v1.user/personal", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int errorNo, String strMsg) {
                showToast(strMsg);
            }

            @Override
            public void onSuccess(String result) {
                UserDataBean data = new Gson().fromJson(result, UserDataBean.class);
                userInfo = data.getData();
                SharedUtils.saveData(LoginActivity.this, "nickname", userInfo.getNickname());
                SharedUtils.saveData(LoginActivity.this, "head", userInfo.getHeadimg());
                SharedUtils.saveData(LoginActivity.this, "ver", userInfo.getRealname());
                startActivity(MainActivity.class);
                // Finishing removes the login screen from the back stack, so back on the main
                // screen does not return here.
                finish();
            }
        });
    }

    private void initView() {
        tvPhone = findViewById(R.id.tv_phone);
        etContent = findViewById(R.id.et_content);
        btnGetCode = findViewById(R.id.btn_get_code);
        btnGetCode.setOnClickListener(this);
        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        cbXieyi = findViewById(R.id.cb_xieyi);
        btnXieyi1 = findViewById(R.id.btn_xieyi1);
        btnXieyi1.setOnClickListener(this);
        btnYinsi = findViewById(R.id.btn_yinsi);
        btnYinsi.setOnClickListener(this);

    }

    // 验证手机号是否合法
    public static boolean CheckMobilePhoneNum(String phoneNum) {
        // Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. For
        // example, a number whose second digit is 2, or a 10-digit input, returns false.
        Pattern p = Pattern.compile("^(1[3-9]\\d{9}$)");
        Matcher m = p.matcher(phoneNum);
        if (phoneNum.length() == 11) {
            return m.matches();
        }
        return false;
    }

    private void getCode() {
        // The number is checked only in the first step, where the field holds it; a resend takes
        // the number already validated and copied into tvPhone.
        if (type.equals("phone"))
            if (!CheckMobilePhoneNum(etContent.getText().toString())) {
                showToast("请输入准确的手机号");
                return;
            }
        Map<String, String> map = new HashMap<>();
        if (type.equals("phone"))
            map.put("phone", etContent.getText().toString());
        else
            map.put("phone", tvPhone.getText().toString());
        // this number skips sending a code
        if (map.get("phone").equals("13800000000")) {
            // Even for that number the screen moves to the code step and the countdown starts,
            // just as after a real send.
            showSuccess();
            return;
        }
        new InternetRequestUtils(this).post(map, "http://shop.example/api/v1.login/send_code", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int errorNo, String strMsg) {
                showToast(strMsg);
            }

            @Override
            public void onSuccess(String result) {
                showSuccess();
            }
        });

    }

    /**
     * In the first step this moves the number from the input into tvPhone, clears the input,
     * limits it to six characters and switches type to "code"; later sends only restart the
     * countdown.
     */
    private void showSuccess() {
        showToast("获取验证码成功");
        if (type.equals("phone")) {
            etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            // Must run before the setText("") below, which clears the number being copied.
            tvPhone.setText(etContent.getText().toString());
            btnGetCode.setVisibility(View.VISIBLE);
            etContent.setText("");
            tvTitle.setText("验证码已发送至");
            etContent.setHint("请输入手机验证码");
            btnLogin.setText("登录");
            type = "code";
        }

        // Counts 60 s in 1 s ticks; integer division drops the fraction, so 59 850 ms left shows
        // 59. The button stays disabled until onFinish enables it again.
        timer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                btnGetCode.setEnabled(false);
                btnGetCode.setText("已发送(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                btnGetCode.setEnabled(true);
                btnGetCode.setText("重新获取");

            }
        }.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a first press at time t shows the hint and stores t. A second press at
            // t+1500 ms exits, while one at t+2500 ms shows the hint again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                showToast(getString(R.string.main_exit_app));
                mExitTime = System.currentTimeMillis();
            } else {
                MyApp.getApplication().exitApp();
            }
            // Returning true consumes the back key, so the default handler never finishes the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching btnGetCode after the activity is gone;
        // timer is null if no code was ever requested.
        if (timer != null) {
            timer.cancel();
        }
    }
}

/*
 * Real-name verification form: it posts the trimmed name and ID-card number to the authentication
 * endpoint and shows any server error as a toast. On success it returns RESULT_OK to its caller
 * and closes, which makes SettingActivity reload the profile under request code 125.
 */
package com.jalvotec.jypt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.flyco.roundview.RoundTextView;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class VerActivity extends BaseActivity implements View.OnClickListener {

    protected EditText etName;
    protected EditText etNum;
    protected RoundTextView btnUp;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver);
        actionbar.setCenterText("实名认证");
        initView();
    }

    @Override
    public void onClick(View v) {
        if (v == btnUp) {
            upAuthentication();
        }
    }

    private void initView() {
        etName = findViewById(R.id.et_name);
        etNum = findViewById(R.id.et_num);
        btnUp = findViewById(R.id.btn_up);
        btnUp.setOnClickListener(this);
    }

    private void upAuthentication() {
        Map<String, String> param = new HashMap<>();
        // Values are sent as typed and trimmed, empty ones included; only the server's reply
        // decides success.
        param.put("name", etName.getText().toString().trim());
        param.put("idcard", etNum.getText().toString().trim());
        new InternetRequestUtils(this).post(param, "https://shop.example/api/v1.user/authentication", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String err) {
                showToast(err);
            }

            @Override
            public void onSuccess(String result) {
                showToast("认证成功");
                // The result carries no data; the caller only checks the result code.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}

/*
 * Shows one agreement text: the title extra is both the bar title and the key sent to the server,
 * and the reply's data.content goes into the text view.
 */
package com.jalvotec.jypt.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

//协议详情：用户协议 / 隐私政策 / 充值服务协议
public class FWBDetailActivity extends BaseActivity {
    protected TextView tvContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fwb);
        actionbar.setCenterText(getIntent().getStringExtra("title"));
        tvContent = findViewById(R.id.tv_content);
        Map<String, String> map = new HashMap<>();
        map.put("title", getIntent().getStringExtra("title"));
        // On failure the text stays empty and only a toast is shown.
        new InternetRequestUtils(this).post(map, "http://shop.example/api/v1.index/agreement", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(String data) {
                JsonObject json = new Gson().fromJson(data, JsonObject.class).getAsJsonObject("data");
                // The content is set as a plain string, so any markup in it appears as written.
                tvContent.setText(json.get("content").getAsString());
            }
        });
    }
}

/*
 * Refund request form for a purchased item passed in the item intent extra as a JSON string, which
 * fastjson parses into a GoodsBean. initView shows the item's user avatar and nickname, plus its
 * thumbnail and title. Submitting sends the item id and the trimmed reason to the refund endpoint
 * and closes the screen on success.
 */
package com.jalvotec.jypt.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.flyco.roundview.RoundTextView;
import com.gang.glib.utils.GlideRoundTransform;
import com.gang.glib.widget.CircleImageView;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BaseActivity;
import com.jalvotec.jypt.bean.MyBuyBean;

import java.util.HashMap;
import java.util.Map;

public class RefundActivity extends BaseActivity implements View.OnClickListener{


    protected CircleImageView ivHead;
    protected TextView tvName;
    protected ImageView ivImage;
    protected TextView tvTitle;
    protected EditText etContent;
    protected RoundTextView btnUp;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_refund);
        actionbar.setCenterText("申请退款");
        initView();
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.btn_up) {
            // A blank reason stops the submit before the extra is parsed or any request is made.
            if (etContent.getText().toString().trim().equals("")) {
                showToast("请输入退款原因");
                return;
            }
            Map<String, String> map = new HashMap<>();
            // The extra is parsed again here to get the id, from the same item JSON that initView
            // displays.
            map.put("id", JSON.parseObject(getIntent().getStringExtra("item"), MyBuyBean.DataBean.GoodsBean.class).getId());
            map.put("content", etContent.getText().toString().trim());
            new InternetRequestUtils(this).post(map, "http://shop.example/api/v1.user/refund", new InternetRequestUtils.ApiResult() {
                @Override
                public void onErrors(int code, String msg) {
                    showToast(msg);
                }

                @Override
                public void onSuccess(String body) {
                    showToast("提交成功");
                    finish();
                }
            });
        }
    }


    private void initView() {
        ivHead = findViewById(R.id.iv_head);
        tvName = findViewById(R.id.tv_name);
        ivImage = findViewById(R.id.iv_image);
        tvTitle = findViewById(R.id.tv_title);
        etContent = findViewById(R.id.et_content);
        btnUp = findViewById(R.id.btn_up);
        btnUp.setOnClickListener(this);


        // The caller must supply the item extra with a nested user object, because the nickname
        // and avatar are read from it below.
        MyBuyBean.DataBean.GoodsBean data = JSON.parseObject(getIntent().getStringExtra("item"), MyBuyBean.DataBean.GoodsBean.class);
        // A failed avatar load falls back to the head mipmap, while the item thumbnail gets the
        // rounded-corner transform instead.
        Glide.with(this).load(data.getUser().getHeadimg()).apply(options.error(R.mipmap.head)).into(ivHead);
        Glide.with(this).load(data.getThumb()).apply(options.transform(new GlideRoundTransform())).into(ivImage);
        tvName.setText(data.getUser().getNickname());
        tvTitle.setText(data.getTitle());
    }
}

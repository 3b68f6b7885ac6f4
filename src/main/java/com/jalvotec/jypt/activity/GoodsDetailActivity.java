/*
 * Shows one goods item loaded by the id extra and offers two actions on it. The loaded item is
 * kept in goods, which both buttons need: collect asks the server to change the saved state and
 * shows the state it returns, and contact opens a chat for the item and passes the chat id, image
 * and title on to ChatActivity. Taps before the item has loaded do nothing.
 */
package com.jalvotec.jypt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gang.glib.widget.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BaseActivity;
import com.jalvotec.jypt.bean.GoodsDetailBean;

import java.util.HashMap;
import java.util.Map;

//商品详情
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    protected CircleImageView ivHead;
    protected TextView tvName;
    protected TextView tvTitle;
    protected TextView tvContent;
    protected LinearLayout llImages;
    protected TextView btnCollect;
    protected TextView btnContact;
    /**
     * Null until the first successful load; onClick relies on this to ignore early taps.
     */
    GoodsDetailBean.DataBean.GoodsBean goods;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        actionbar.setCenterText("商品详情");
        ivHead = findViewById(R.id.iv_head);
        tvName = findViewById(R.id.tv_name);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        llImages = findViewById(R.id.ll_images);
        btnCollect = findViewById(R.id.btn_collect);
        btnCollect.setOnClickListener(this);
        btnContact = findViewById(R.id.btn_contact);
        btnContact.setOnClickListener(this);
        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("id", getIntent().getStringExtra("id"));
        new InternetRequestUtils(this).post(map, "http://shop.example/api/v1.goods/view", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(String data) {
                goods = new Gson().fromJson(data, GoodsDetailBean.class).getData().getGoods();
                String head = goods.getUser().getHeadimg();
                // Avatar paths not starting with http are treated as relative and get the shop
                // host prepended, so uploads/a.png becomes host plus uploads/a.png, while a full
                // https address is left as is; a failed load shows the default head image.
                Glide.with(GoodsDetailActivity.this).load(head.startsWith("http") ? head : "http://shop.example/" + head).apply(options.error(R.mipmap.head)).into(ivHead);
                tvName.setText(goods.getUser().getNickname());
                tvTitle.setText(goods.getTitle());
                tvContent.setText(goods.getContent());
                // Only "1" counts as collected; any other value, null included, shows the plain
                // label.
                btnCollect.setText("1".equals(goods.getIs_collect()) ? "已收藏" : "收藏");
                // Clears old pictures first so a reload does not add them twice.
                llImages.removeAllViews();
                for (GoodsDetailBean.DataBean.GoodsBean.ImagesBean image : goods.getImages()) {
                    ImageView iv = new ImageView(GoodsDetailActivity.this);
                    // Full width with adjusted bounds lets each picture keep its aspect ratio and
                    // take its natural height.
                    iv.setAdjustViewBounds(true);
                    llImages.addView(iv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    Glide.with(GoodsDetailActivity.this).load(image.getImages()).into(iv);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (goods == null) {
            return;
        }
        // Both actions use this one map, each under its own key.
        Map<String, String> map = new HashMap<>();
        if (v.getId() == R.id.btn_collect) {
            map.put("id", goods.getId());
            new InternetRequestUtils(this).post(map, "http://shop.example/api/v1.goods/collect", new InternetRequestUtils.ApiResult() {
                @Override
                public void onErrors(int code, String msg) {
                    showToast(msg);
                }

                @Override
                public void onSuccess(String data) {
                    JsonObject json = new Gson().fromJson(data, JsonObject.class).getAsJsonObject("data");
                    // The label follows the state the server returns rather than flipping locally.
                    btnCollect.setText(json.get("is_collect").getAsString().equals("1") ? "已收藏" : "收藏");
                }
            });
        } else if (v.getId() == R.id.btn_contact) {
            map.put("goods_id", goods.getId());
            new InternetRequestUtils(this).post(map, "http://shop.example/api/v1.transaction/open", new InternetRequestUtils.ApiResult() {
                @Override
                public void onErrors(int code, String msg) {
                    showToast(msg);
                }

                @Override
                public void onSuccess(String data) {
                    // The chat id comes from the server; the rest comes from the loaded item,
                    // under the extra names ChatActivity reads: chatid, image and goods_name.
                    JsonObject json = new Gson().fromJson(data, JsonObject.class).getAsJsonObject("data");
                    Intent intent = new Intent(GoodsDetailActivity.this, ChatActivity.class);
                    intent.putExtra("chatid", json.get("chatid").getAsString());
                    intent.putExtra("goods_id", goods.getId());
                    intent.putExtra("image", goods.getThumb());
                    intent.putExtra("goods_name", goods.getTitle());
                    startActivity(intent);
                }
            });
        }
    }
}

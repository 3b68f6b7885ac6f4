/*
 * Shows one chat. The goods image and name come from the intent extras, the message list is filled
 * from the server page by page, and sending a message reloads the whole history from page one.
 * Each row's side and colours depend on whether the server marks the message as the user's own.
 */
package com.jalvotec.jypt.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gang.glib.utils.GlideRoundTransform;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BaseActivity;
import com.jalvotec.jypt.base.RBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//聊天：顶部商品，中间消息（加载即已读），底部发送
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    protected ImageView ivImage;
    protected TextView tvTitle;
    protected RecyclerView recycleView;
    protected EditText etContent;
    protected TextView btnSend;
    RBaseAdapter<JsonObject> adapter;
    /**
     * Backs the adapter directly, so it is changed and then notified on the main thread, as the
     * request callbacks do.
     */
    List<JsonObject> dataList = new ArrayList<>();
    /**
     * Next page to request; reset to 1 whenever the history is reloaded.
     */
    int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        actionbar.setCenterText("聊天");
        ivImage = findViewById(R.id.iv_image);
        tvTitle = findViewById(R.id.tv_title);
        recycleView = findViewById(R.id.recycle_view);
        etContent = findViewById(R.id.et_content);
        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        Glide.with(this).load(getIntent().getStringExtra("image")).apply(options.transform(new GlideRoundTransform())).into(ivImage);
        tvTitle.setText(getIntent().getStringExtra("goods_name"));
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RBaseAdapter<JsonObject>(R.layout.item_chat, dataList) {
            @Override
            protected void convert(BaseViewHolder helper, JsonObject item) {
                // An is_me of "1" puts the bubble at the end with white text on the main colour;
                // any other value puts it at the start with black text on light grey.
                boolean mine = item.get("is_me").getAsString().equals("1");
                ((LinearLayout) helper.getView(R.id.ll_msg)).setGravity(mine ? Gravity.END : Gravity.START);
                helper.setText(R.id.tv_content, item.get("content").getAsString());
                helper.setTextColor(R.id.tv_content, ContextCompat.getColor(ChatActivity.this, mine ? R.color.white : R.color.black));
                helper.setBackgroundColor(R.id.tv_content, mine ? ContextCompat.getColor(ChatActivity.this, R.color.main_color) : 0xffeeeeee);
            }
        };
        recycleView.setAdapter(adapter);
        getData();
    }

    //逐页加载到最后一页（每页10条，从旧到新）
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("chatid", getIntent().getStringExtra("chatid"));
        map.put("page", page + "");
        new InternetRequestUtils(this).post(map, "http://shop.example/api/v1.transaction/messages", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(String data) {
                // Only the first page clears the list, so later pages append after the earlier
                // ones.
                if (page == 1) {
                    dataList.clear();
                }
                JsonArray list = new Gson().fromJson(data, JsonObject.class).getAsJsonObject("data").getAsJsonArray("list");
                for (JsonElement e : list) {
                    dataList.add(e.getAsJsonObject());
                }
                adapter.notifyDataSetChanged();
                // Keeps the newest message in view after each page.
                recycleView.scrollToPosition(dataList.size() - 1);
                // A full page of 10 may mean more remain, so the next page is fetched at once: for
                // 23 messages, pages 1, 2 and 3 return 10, 10 and 3 and loading stops after page
                // 3; with exactly 20, page 3 comes back empty and ends the chain.
                if (list.size() >= 10) {
                    page++;
                    getData();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            String content = etContent.getText().toString().trim();
            // Blank or whitespace-only input is refused before any request.
            if (content.equals("")) {
                showToast("请输入内容");
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("chatid", getIntent().getStringExtra("chatid"));
            map.put("content", content);
            new InternetRequestUtils(this).post(map, "http://shop.example/api/v1.transaction/send", new InternetRequestUtils.ApiResult() {
                @Override
                public void onErrors(int code, String msg) {
                    showToast(msg);
                }

                @Override
                public void onSuccess(String data) {
                    etContent.setText("");
                    // Starts again from page 1 so the list is rebuilt with the new message at its
                    // end.
                    page = 1;
                    getData();
                }
            });
        }
    }
}

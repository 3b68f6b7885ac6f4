/*
 * Shows the user's conversation list with pull-to-refresh and load-more paging. page is the page
 * number sent with each request: page 1 replaces the list and builds a new adapter, higher pages
 * append to it, and a failed request rolls page back. Each row opens the chat for its
 * conversation, or deletes it on the server and then removes it locally. Once the screen has been
 * paused, every return to it reloads from page 1.
 */
package com.jalvotec.jypt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gang.glib.utils.GlideRoundTransform;
import com.gang.glib.widget.CircleImageView;
import com.gang.glib.widget.pulltorefresh.OnPullRefreshListener;
import com.google.gson.Gson;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BasePullActivity;
import com.jalvotec.jypt.base.RBaseAdapter;
import com.jalvotec.jypt.bean.ChatListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgActivity extends BasePullActivity {
    RBaseAdapter<ChatListBean.DataBean.ListBean> adapter;
    /**
     * Replaced by the server's list on each page-1 load, so the adapter built then holds the same
     * list object that later pages append to.
     */
    List<ChatListBean.DataBean.ListBean> dataList = new ArrayList<>();
    int page = 1;
    String type = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        actionbar.setCenterText("我的消息");
        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Without an adapter the first page has not loaded, so page stays 1 and page 1 is
                // requested again. Example: after page 1 has loaded, load-more asks for page 2; if
                // that fails, onErrors sets page back to 1.
                if (adapter != null) page++;
                getData();
            }
        });

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        new InternetRequestUtils(this)
                .post(map, "http://shop.example/api/v1.transaction/communication", new InternetRequestUtils.ApiResult() {
                    @Override
                    public void onErrors(int errorNo, String strMsg) {
                        // Undoes the load-more increment so the next attempt asks for the same
                        // page; a failed page-1 load leaves page at 1.
                        if (page > 1) page--;
                        // Both finish calls run on every outcome so neither indicator keeps
                        // spinning.
                        ptrlList.finishLoadMore();
                        ptrlList.finishRefresh();
                        showToast(strMsg);
                    }

                    @Override
                    public void onSuccess(String result) {
                        ptrlList.finishLoadMore();
                        ptrlList.finishRefresh();
                        ChatListBean.DataBean data = new Gson().fromJson(result, ChatListBean.class).getData();
                        if (page == 1) {
                            dataList = data.getList();
                            adapter = new RBaseAdapter<ChatListBean.DataBean.ListBean>(R.layout.item_msg, dataList) {
                                @Override
                                protected void convert(final BaseViewHolder helper, final ChatListBean.DataBean.ListBean item) {
                                    // Avatar paths that do not start with "http" are treated as
                                    // relative and prefixed with the server's base address; a
                                    // failed load shows the default head image.
                                    Glide.with(MsgActivity.this).load(item.getPeople().getHeadimg().startsWith("http") ? item.getPeople().getHeadimg() : "http://shop.example/" + item.getPeople().getHeadimg()).apply(options.error(R.mipmap.head)).into((CircleImageView) helper.getView(R.id.iv_head));
                                    Glide.with(MsgActivity.this).load(item.getGoods().getThumb()).apply(options.transform(new GlideRoundTransform())).into((ImageView) helper.getView(R.id.iv_image));
                                    helper.setText(R.id.tv_msg_title, item.getPeople().getNickname());
                                    helper.setText(R.id.tv_remind, item.getRemind());
                                    // true means visible here, so the badge shows only when the
                                    // remind value is neither "0" nor empty.
                                    helper.setGone(R.id.tv_remind, !item.getRemind().equals("0") && !item.getRemind().equals(""));
                                    helper.setText(R.id.tv_msg_content, item.getFinallyX());
                                    helper.getView(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The position is read at click time rather than when
                                            // the row is bound, so it stays correct after earlier
                                            // rows are removed.
                                            del(helper.getLayoutPosition());
                                        }
                                    });
                                    helper.getView(R.id.btn_item).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(MsgActivity.this, ChatActivity.class);
                                            intent.putExtra("chatid", item.getId());
                                            intent.putExtra("goods_id", item.getGoods().getId());
                                            intent.putExtra("image", item.getGoods().getThumb());
                                            intent.putExtra("goods_name", item.getGoods().getTitle());
                                            startActivity(intent);
                                        }
                                    });
                                }
                            };
                            setAdapter(adapter, 1);
                        } else {
                            // Appends into the same list the adapter holds, so a full notify is
                            // enough.
                            dataList.addAll(data.getList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void del(final int pos) {
        // The item is captured now so the success callback can find it again even if the list
        // changed while the request ran.
        final ChatListBean.DataBean.ListBean item = dataList.get(pos);
        Map<String, String> map = new HashMap<>();
        map.put("mainid", item.getId());
        new InternetRequestUtils(this)
                .post(map, "http://shop.example/api/v1.transaction/del", new InternetRequestUtils.ApiResult() {
                    @Override
                    public void onErrors(int errorNo, String strMsg) {
                        showToast(strMsg);
                    }

                    @Override
                    public void onSuccess(String result) {
                        // Looked up again instead of using pos; if the item is no longer in the
                        // list, for example because a refresh replaced it, nothing is removed.
                        int i = dataList.indexOf(item);
                        if (i >= 0) {
                            dataList.remove(i);
                            adapter.notifyItemRemoved(i);
                        }
                    }
                });
    }

    /**
     * False until the first pause, which keeps the first onResume from repeating the load started
     * in onCreate.
     */
    boolean isPlayResume = false;

    @Override
    public void onResume() {
        super.onResume();
        if (isPlayResume) {
            // Reset before refreshing so the reload starts from the first page.
            page = 1;
            ptrlList.autoRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPlayResume = true;
    }
}

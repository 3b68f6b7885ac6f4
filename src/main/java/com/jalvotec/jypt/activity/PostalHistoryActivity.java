/*
 * Pages through the user's withdrawal records from the incomeList endpoint in the inherited
 * pull-to-refresh list. Refresh turns load-more back on and restarts at page 1. Load-more asks for
 * the next page, and an empty later page turns load-more off until the next refresh. Each row
 * shows the method, the review status (plus the reason when rejected), the creation time and the
 * amount.
 */
package com.jalvotec.jypt.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.gang.glib.widget.pulltorefresh.OnPullRefreshListener;
import com.google.gson.Gson;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BasePullActivity;
import com.jalvotec.jypt.base.RBaseAdapter;
import com.jalvotec.jypt.bean.PostalBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostalHistoryActivity extends BasePullActivity {

    List<PostalBean.DataBean.ListBean> data = new ArrayList<>();
    RBaseAdapter<PostalBean.DataBean.ListBean> adapter;
    /**
     * 1-based page counter shared by refresh, load-more and the error rollback.
     */
    int page = 1;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionbar.setCenterText("提现记录");

        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override public void onRefresh() {
                // Turned back on here because an empty page switches load-more off. Without this,
                // paging would stay disabled after the end was reached once.
                ptrlList.setCanLoadMore(true);
                page = 1;
                getData();
            }

            @Override public void onLoadMore() {
                // No adapter means page 1 has not loaded yet, so load-more re-requests page 1
                // instead of advancing.
                if (adapter != null) page++;
                getData();
            }
        });

        getData();
    }


    private void getData() {
        Map<String, String> par = new HashMap<>();
        par.put("page", page + "");
        new InternetRequestUtils(this).post(par, "http://backend.example/api/v1.user/incomeList", new InternetRequestUtils.ApiResult() {
            @Override public void onErrors(int status, String msg) {
                // Rolls back the load-more increment so the next attempt asks for the same page.
                if (page > 1) page--;
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                showToast(msg);
            }

            @Override public void onSuccess(String content) {
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                PostalBean.DataBean bean = new Gson().fromJson(content, PostalBean.class).getData();
                // Page 1 replaces both the list and the adapter, so a refresh discards rows
                // appended by earlier load-more calls.
                if (page == 1) {
                    data = bean.getList();
                    adapter = new RBaseAdapter<PostalBean.DataBean.ListBean>(R.layout.item_zz, data) {
                        @Override protected void convert(BaseViewHolder holder, PostalBean.DataBean.ListBean item) {
                            holder.setGone(R.id.iv_head,false);
                            // Title is method plus status. For example, types "1" with verify "2"
                            // gives 提现到支付宝 - 已驳回 - followed by the reason. An unknown type reads
                            // 余额提现, and any verify other than "1" or "0" reads 已驳回, but only "2"
                            // appends the reason.
                            holder.setText(R.id.tv_msg_title,(item.getTypes().equals("0")?"提现到微信"
                                                : item.getTypes().equals("1")?"提现到支付宝"
                                                : item.getTypes().equals("2")?"提现到银行卡"
                                                :"余额提现")
                                                +" - "
                                                +(item.getVerify().equals("1") ?"已提现"
                                                :item.getVerify().equals("0")?"待审核 "
                                                :"已驳回")
                                                +(item.getVerify().equals("2")?" - "+item.getReason():""));
                            holder.setText(R.id.tv_msg_content,item.getCreate_at());
                            holder.setText(R.id.tv_money,item.getAmount());
                            // The amount colour is set to black in code for every row.
                            holder.setTextColor(R.id.tv_money, Color.BLACK);
                        }
                    };
                    setAdapter(adapter, 1);
                } else {
                    // An empty or missing later page marks the end: load-more is switched off, and
                    // the incremented page stays until the next refresh resets it.
                    if (bean.getList() == null || bean.getList().size() < 1) {
                        ptrlList.setCanLoadMore(false);
                        showToast("没有更多数据了");
                        return;
                    }
                    data.addAll(bean.getList());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}

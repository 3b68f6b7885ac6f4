/*
 * Shows the user's recharge history as a paged pull-to-refresh list. The page field drives every
 * request: a refresh resets it to 1, a load-more advances it, and a failed load-more rolls it
 * back. Page 1 replaces the list and builds a new adapter; later pages are appended to it, and an
 * empty later page turns off loading more.
 */
package com.jalvotec.jypt.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseViewHolder;
import com.gang.glib.widget.pulltorefresh.OnPullRefreshListener;
import com.google.gson.Gson;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BasePullActivity;
import com.jalvotec.jypt.base.RBaseAdapter;
import com.jalvotec.jypt.bean.CzBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CzHistoryActivity extends BasePullActivity {

    RBaseAdapter<CzBean.DataBean.ListBean> adapter;
    List<CzBean.DataBean.ListBean> data = new ArrayList<>();
    /**
     * One-based page number sent with each request; it also decides whether a response replaces or
     * extends the list.
     */
    int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionbar.setCenterText("充值记录");
        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                // Loading more is switched back on because an earlier empty page may have turned
                // it off.
                ptrlList.setCanLoadMore(true);
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // The page advances only once the first page has built the adapter. Before that,
                // load-more asks for the current page again.
                if (adapter != null) page = page + 1;
                getData();
            }
        });
        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        new InternetRequestUtils(this).post(map, "http://api.example/api/v1.user/rechargeList", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String msg) {
                // Rolls back a failed load-more so that the next attempt asks for the same page.
                // For example, if the request for page 3 fails, page becomes 2 and the next
                // load-more requests 3 again; page 1 is never reduced.
                if (page > 1) page--;
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                showToast(msg);
            }

            @Override
            public void onSuccess(String data) {
                ptrlList.finishRefresh();
                ptrlList.finishLoadMore();
                CzBean.DataBean bean = new Gson().fromJson(data, CzBean.class).getData();
                // Page 1 swaps in the server list as the backing list and makes a fresh adapter.
                // Later pages add to that same list object, so the adapter sees the new items
                // after notifyDataSetChanged.
                if (page == 1) {
                    CzHistoryActivity.this.data = bean.getList();
                    adapter = new RBaseAdapter<CzBean.DataBean.ListBean>(R.layout.item_zz, CzHistoryActivity.this.data) {
                        @Override
                        protected void convert(BaseViewHolder helper, CzBean.DataBean.ListBean item) {
                            // Rows share the item_zz layout: the avatar is hidden, the title is
                            // fixed, and the content line shows the creation time.
                            helper.setGone(R.id.iv_head, false);
                            helper.setText(R.id.tv_msg_title, "余额充值");
                            helper.setText(R.id.tv_msg_content, item.getCreate_at());
                            helper.setText(R.id.tv_money, item.getAmount());
                            helper.setTextColor(R.id.tv_money, 0xFFFB6602);
                        }
                    };
                    setAdapter(adapter, 1);
                } else {
                    // A null or empty later page ends pagination until the next refresh; page
                    // keeps the value of that empty page.
                    if (bean.getList() == null || bean.getList().size() < 1) {
                        ptrlList.setCanLoadMore(false);
                        showToast("没有更多数据了");
                    } else {
                        CzHistoryActivity.this.data.addAll(bean.getList());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}

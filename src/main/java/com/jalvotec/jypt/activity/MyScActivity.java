/*
 * Lists the user's favourites from the collectList endpoint in the inherited pull-to-refresh list,
 * paging with the page counter. Refresh resets page to 1 and load-more advances it. getData builds
 * a fresh adapter for page 1 and appends any later page to dataList. Each resume after the first
 * successful load triggers a page-1 auto-refresh.
 */
package com.jalvotec.jypt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gang.glib.utils.GlideRoundTransform;
import com.gang.glib.widget.pulltorefresh.OnPullRefreshListener;
import com.google.gson.Gson;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BasePullActivity;
import com.jalvotec.jypt.base.RBaseAdapter;
import com.jalvotec.jypt.bean.ScListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyScActivity extends BasePullActivity {

    RBaseAdapter<ScListBean.DataBean.ListBean> adapter;
    List<ScListBean.DataBean.ListBean> dataList = new ArrayList<>();
    /**
     * 1-based page number sent to the server. It is shared by refresh, load-more and the error
     * handler that rolls it back.
     */
    int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
        actionbar.setCenterText("我的收藏");

        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Before the first successful load there is no adapter, so the counter stays at 1
                // and load-more re-requests page 1.
                if (adapter != null) page++;
                getData();
            }
        });
    }



    private void getData() {
        Map<String, String> par = new HashMap<>();
        par.put("page", page + "");
        new InternetRequestUtils(this).post(par, "http://backend.example/api/v1.user/collectList", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int status, String msg) {
                // Undoes the load-more increment so a retry asks for the same page; the counter
                // never drops below 1.
                if (page > 1) page--;
                ptrlList.finishLoadMore();
                ptrlList.finishRefresh();
                showToast(msg);
            }

            @Override
            public void onSuccess(String content) {
                // Both are finished because either a refresh or a load-more may have started this
                // request.
                ptrlList.finishLoadMore();
                ptrlList.finishRefresh();
                Gson gson = new Gson();
                ScListBean.DataBean bean = gson.fromJson(content, ScListBean.class).getData();
                // Page 1 replaces the list and the adapter outright. The click handler reads
                // dataList by position, so it uses the same list the adapter shows.
                if (page == 1) {
                    dataList = bean.getList();
                    adapter = new RBaseAdapter<ScListBean.DataBean.ListBean>(R.layout.item_release, dataList) {
                        @Override
                        protected void convert(BaseViewHolder holder, ScListBean.DataBean.ListBean bean) {
                            Glide.with(MyScActivity.this).load(bean.getThumb()).apply(options.transform(new GlideRoundTransform())).into((ImageView) holder.getView(R.id.iv_image));
                            holder.setText(R.id.tv_title, bean.getTitle());

                            // Hides the ll_btn and ll_head rows of the shared item_release layout
                            // for favourites.
                            holder.setGone(R.id.ll_btn, false);
                            holder.setGone(R.id.ll_head, false);
                        }
                    };
                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            startActivity(new Intent(MyScActivity.this,GoodsDetailActivity.class)
                                    .putExtra("id",dataList.get(position).getId()));
                        }
                    });
                    setAdapter(adapter, 1);
                } else {
                    // Later pages are appended to the list instance the adapter already holds, so
                    // notifyDataSetChanged is enough to show them.
                    dataList.addAll(bean.getList());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter check skips the first onResume, which follows onCreate's own getData call.
        if(adapter != null){
            page = 1;
            ptrlList.autoRefresh();
        }
    }
}

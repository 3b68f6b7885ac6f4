/*
 * Shows one paged goods list for a single stall id, held in type, which FragmentTw sets before the
 * list is displayed. getData posts the page and stall_id together with the inherited params. Page
 * 1 replaces the list and builds a new adapter that binds each item and opens GoodsDetailActivity
 * on a tap; later pages append to the same list. Pull-to-refresh resets page to 1, load-more
 * advances it, and a failed request steps it back. The list also auto-refreshes when its tab
 * becomes visible, and on resume after a pause while both its tab and the parent FragmentTw are
 * shown.
 */
package com.jalvotec.jypt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gang.glib.widget.CircleImageView;
import com.gang.glib.widget.NumberProgressBar;
import com.gang.glib.widget.pulltorefresh.OnPullRefreshListener;
import com.google.gson.Gson;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.activity.GoodsDetailActivity;
import com.jalvotec.jypt.base.BasePullFragment;
import com.jalvotec.jypt.base.RBaseAdapter;
import com.jalvotec.jypt.bean.GoodsListBean;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentTwList extends BasePullFragment {
    List<GoodsListBean.DataBean.GoodsBean> dataList = new ArrayList<GoodsListBean.DataBean.GoodsBean>();
    RBaseAdapter<GoodsListBean.DataBean.GoodsBean> adapter;
    /**
     * One-based page sent with every request; 1 means replace the list and any larger value means
     * append.
     */
    int page = 1;
    /**
     * Sent as stall_id; stays empty until setType is called.
     */
    String type = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // ptrlList and recycleView are set up by BasePullFragment's onCreateView, so the listener
        // can only be attached after super returns.
        this.ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // With no adapter yet, no first page has loaded, so load-more asks for the same
                // page instead of skipping ahead.
                if (adapter != null) page++;
                getData();
            }
        });
        // Adds 8dp of horizontal padding on each side, converted to pixels for the device density.
        recycleView.setPadding(NumberProgressBar.dip2px(getContext(), 8), 0, NumberProgressBar.dip2px(getContext(), 8), 0);
        return view;
    }

    public void getData() {

        // Copies the inherited params so that adding page and stall_id leaves the shared map
        // unchanged.
        Map<String, String> map = new HashMap<>(params);
        map.put("page", page + "");
        map.put("stall_id", type);
        new InternetRequestUtils(getActivity()).post(map, "http://shop.example/api/v1.goods/goods_list", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String body) {
                // Undoes the increment made by onLoadMore so the failed page is requested again;
                // for example, if page 3 fails, page goes back to 2 and the next load-more retries
                // 3. Page 1 is never lowered.
                if (page > 1) page--;
                // Both indicators are stopped because the failed request may have come from either
                // a refresh or a load-more.
                ptrlList.finishLoadMore();
                ptrlList.finishRefresh();
                showToast(body);
            }

            @Override
            public void onSuccess(String data) {
                // Indicators are stopped before the detached check, so they stop spinning even
                // when the rest of the reply is ignored.
                ptrlList.finishLoadMore();
                ptrlList.finishRefresh();
                if (getActivity() == null) {
                    return;
                }
                GoodsListBean.DataBean data1 = new Gson().fromJson(data, GoodsListBean.class).getData();
                if (page == 1) {
                    // The new adapter wraps this same list object, so later addAll calls on
                    // dataList show up once notifyDataSetChanged is called.
                    dataList = data1.getGoods();
                    adapter = new RBaseAdapter<GoodsListBean.DataBean.GoodsBean>(R.layout.item_goods, dataList) {
                        @Override
                        protected void convert(BaseViewHolder helper, GoodsListBean.DataBean.GoodsBean item) {

                            // Avatar paths that do not start with "http" are treated as relative
                            // to the shop host and get its prefix; a failed load shows the default
                            // head drawable.
                            Glide.with(getActivity()).load(item.getUser().getHeadimg().startsWith("http")?item.getUser().getHeadimg(): "http://shop.example/" + item.getUser().getHeadimg())
                                    .apply(options.error(R.mipmap.head)).into((CircleImageView) helper.getView(R.id.iv_head));
                            Glide.with(getActivity()).load(item.getThumb()).apply(options.transform(getTransformation())).into((ImageView) helper.getView(R.id.iv_image));
                            helper.setText(R.id.tv_name, item.getUser().getNickname());
                            helper.setText(R.id.tv_title, item.getTitle());
                        }
                    };
                    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                            // dataList is the adapter's backing list, so the clicked position maps
                            // directly to that good's id.
                            intent.putExtra("id", dataList.get(position).getId());
                            startActivity(intent);
                        }
                    });
                    setPullAdapter(adapter, 2);
                } else {
                    // Appends this page's goods to the list the adapter already holds, then
                    // redraws.
                    dataList.addAll(data1.getGoods());
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }
    /**
     * Holds the last value passed to setUserVisibleHint, which onResume also checks.
     */
    boolean isVisibleToUser = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser=isVisibleToUser;
        if (isVisibleToUser && ptrlList != null) {// 懒加载，如果布局初始化完毕，才加载
            ptrlList.autoRefresh();
            Logger.e("setUserVisibleHint");
        }
    }
    /**
     * Becomes true on the first pause, so the first resume does not trigger a refresh.
     */
    boolean isPlayResume = false;

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume only when all three conditions hold: it was paused before, its tab
        // is visible, and the parent FragmentTw is not hidden.
        if (isPlayResume&&isVisibleToUser&&FragmentTw.shown) {
            ptrlList.autoRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPlayResume = true;
    }
}

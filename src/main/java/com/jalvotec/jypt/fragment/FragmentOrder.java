/*
 * Shows a paged list of the user's bought goods, and the type value tells the server which list to
 * send. getData posts the current page and type. A page-1 answer replaces the list and builds a
 * new adapter, and a later page is appended to the existing list. Pull-to-refresh resets page to 1
 * and pull-up advances it, while a failed load rolls page back so the same page is asked for
 * again. The list reloads from page 1 when the tab becomes visible and when the fragment resumes
 * after a pause.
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

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gang.glib.utils.GlideRoundTransform;
import com.gang.glib.widget.CircleImageView;
import com.gang.glib.widget.pulltorefresh.OnPullRefreshListener;
import com.google.gson.Gson;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.activity.RefundActivity;
import com.jalvotec.jypt.base.BasePullFragment;
import com.jalvotec.jypt.base.RBaseAdapter;
import com.jalvotec.jypt.bean.MyBuyBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//我的购买 type "0" / 我的退款 type "1"
public class FragmentOrder extends BasePullFragment {
    /**
     * Each page-1 load replaces this list rather than clearing it, and later pages append to
     * whichever list the current adapter holds.
     */
    List<MyBuyBean.DataBean.GoodsBean> dataList = new ArrayList<>();
    RBaseAdapter<MyBuyBean.DataBean.GoodsBean> adapter;
    int page = 1;
    String type = "";
    /**
     * Set to true at the first pause so that only later resumes reload; the first load comes from
     * onCreateView.
     */
    boolean isPlayResume = false;

    /**
     * Takes effect on the next request; if it is not set before onCreateView, the first load sends
     * an empty type.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ptrlList.setOnPullRefreshListener(new OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Until a page has loaded the adapter is null, so a pull-up asks for page 1 again
                // instead of page 2.
                if (adapter != null) page++;
                getData();
            }
        });
        getData();
        return view;
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("type", type);
        new InternetRequestUtils(getActivity()).post(map, "http://shop.example/api/v1.user/buyList", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String msg) {
                // Undoes the onLoadMore increment so the retry asks for the same page; for
                // example, a failed page 3 leaves page at 2, and the next pull-up asks for 3
                // again.
                if (page > 1) page--;
                // Both indicators are stopped because the request may have come from either a
                // refresh or a load more.
                ptrlList.finishLoadMore();
                ptrlList.finishRefresh();
                showToast(msg);
            }

            @Override
            public void onSuccess(String data) {
                ptrlList.finishLoadMore();
                ptrlList.finishRefresh();
                // If the fragment is no longer attached to an activity, the answer is dropped and
                // no rows are built.
                if (getActivity() == null) {
                    return;
                }
                MyBuyBean.DataBean bean = new Gson().fromJson(data, MyBuyBean.class).getData();
                if (page == 1) {
                    dataList = bean.getGoods();
                    // A fresh adapter is bound because dataList is now a different object from the
                    // one the old adapter held.
                    adapter = new RBaseAdapter<MyBuyBean.DataBean.GoodsBean>(R.layout.item_order, dataList) {
                        @Override
                        protected void convert(BaseViewHolder helper, final MyBuyBean.DataBean.GoodsBean item) {
                            // Avatar paths that don't start with http are treated as relative to
                            // the shop host and prefixed with it; if the load fails, the default
                            // head image is shown.
                            Glide.with(getActivity()).load(item.getUser().getHeadimg().startsWith("http") ? item.getUser().getHeadimg() : "http://shop.example/" + item.getUser().getHeadimg())
                                    .apply(options.error(R.mipmap.head)).into((CircleImageView) helper.getView(R.id.iv_head));
                            Glide.with(getActivity()).load(item.getThumb()).apply(options.transform(new GlideRoundTransform())).into((ImageView) helper.getView(R.id.iv_image));
                            helper.setText(R.id.tv_name, item.getUser().getNickname());
                            helper.setText(R.id.tv_title, item.getTitle());
                            helper.setText(R.id.tv_refund, "退款中：" + item.getRefund_content());
                            // setGone shows a view when its flag is true, so a refund value of 1
                            // shows the refund text and hides the refund button, and any other
                            // value does the reverse.
                            helper.setGone(R.id.tv_refund, item.getRefund().equals("1"));
                            helper.setGone(R.id.btn_refund, !item.getRefund().equals("1"));
                            helper.getView(R.id.btn_refund).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The whole item is passed to the refund screen as a JSON
                                    // string under the key item.
                                    startActivity(new Intent(getActivity(), RefundActivity.class).putExtra("item", JSON.toJSONString(item)));
                                }
                            });
                        }
                    };
                    setAdapter(adapter, 1);
                } else {
                    dataList.addAll(bean.getGoods());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    //切换到本页或从退款页返回时刷新
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // ptrlList is null until onCreateView has run; if this hint arrives earlier, the first
        // load comes from onCreateView instead.
        if (isVisibleToUser && ptrlList != null) {
            page = 1;
            getData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPlayResume) {
            page = 1;
            getData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPlayResume = true;
    }
}

/*
 * Lists the user's own published goods for one status, page by page, with a select mode for
 * deleting several goods and a per-row button for taking goods down. getData posts page and
 * status; a page-1 answer replaces the list and builds a new adapter, and later pages are
 * appended. The ids of selected goods are kept in checked: rows read it when bound and change it
 * when their check box is clicked, qx refills or empties it from the host screen's select-all box,
 * and del sends it. Each successful delete or take-down clears the selection and reloads from page
 * 1. The list also reloads when shown as a tab and on each resume after a pause.
 */
package com.jalvotec.jypt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gang.glib.utils.GlideRoundTransform;
import com.gang.glib.widget.pulltorefresh.OnPullRefreshListener;
import com.google.gson.Gson;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.activity.EditGoodsActivity;
import com.jalvotec.jypt.activity.MyReleaseActivity;
import com.jalvotec.jypt.base.BasePullFragment;
import com.jalvotec.jypt.base.RBaseAdapter;
import com.jalvotec.jypt.bean.GoodsListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

//我的发布：type "0" 待成交 | "1" 已下架 | "3" 草稿
public class FragmentRelease extends BasePullFragment {
    List<GoodsListBean.DataBean.GoodsBean> dataList = new ArrayList<>();
    RBaseAdapter<GoodsListBean.DataBean.GoodsBean> adapter;
    /**
     * Kept across row rebinds and page loads; qx empties it before refilling it, and it is cleared
     * after each successful delete or take-down.
     */
    Set<String> checked = new HashSet<>();
    int page = 1;
    String type = "";
    /**
     * Every row bind reads this flag, so changing it needs a full notifyDataSetChanged, which
     * setEdit does.
     */
    boolean edit = false;
    boolean isPlayResume = false;

    public void setType(String type) {
        this.type = type;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        // The adapter is null until the first page arrives; the new flag is then read when those
        // rows are first bound.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //全选 / 取消全选
    public void qx() {
        checked.clear();
        // The host activity must be a MyReleaseActivity, or this cast throws ClassCastException.
        // Only goods already loaded are selected: with two pages of ten loaded, select-all
        // collects twenty ids.
        if (((MyReleaseActivity) getActivity()).btnQx.isChecked()) {
            for (GoodsListBean.DataBean.GoodsBean bean : dataList) {
                checked.add(bean.getId());
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void del() {
        // No request is made when nothing is selected; a toast asks the user to choose goods
        // first.
        if (checked.isEmpty()) {
            showToast("请选择要删除的商品");
            return;
        }
        Map<String, String> map = new HashMap<>();
        // The ids are sent as one comma-separated value, in set iteration order; ids 5 and 9
        // become "5,9" or "9,5".
        map.put("ids", TextUtils.join(",", checked));
        post(map, "http://shop.example/api/v1.goods/del");
    }

    private void down(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);
        post(map, "http://shop.example/api/v1.goods/down");
    }

    //删除、下架后重新加载
    private void post(Map<String, String> map, String url) {
        new InternetRequestUtils(getActivity()).post(map, url, new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String msg) {
                // On failure the selection and the list are left unchanged, so the user can retry.
                showToast(msg);
            }

            @Override
            public void onSuccess(String body) {
                // The selection is cleared before the reload so it holds no ids of goods that have
                // left this list.
                checked.clear();
                page = 1;
                getData();
            }
        });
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
                // With no adapter yet, a pull-up asks for page 1 again.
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
        map.put("status", type);
        new InternetRequestUtils(getActivity()).post(map, "http://shop.example/api/v1.user/releaseList", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String msg) {
                // Rolls back the load-more step so the retry asks for the same page.
                if (page > 1) page--;
                ptrlList.finishLoadMore();
                ptrlList.finishRefresh();
                showToast(msg);
            }

            @Override
            public void onSuccess(String data) {
                ptrlList.finishLoadMore();
                ptrlList.finishRefresh();
                if (getActivity() == null) {
                    return;
                }
                GoodsListBean.DataBean bean = new Gson().fromJson(data, GoodsListBean.class).getData();
                if (page == 1) {
                    // dataList is now a new list object, so a new adapter is built around it
                    // instead of notifying the old one.
                    dataList = bean.getGoods();
                    adapter = new RBaseAdapter<GoodsListBean.DataBean.GoodsBean>(R.layout.item_release, dataList) {
                        @Override
                        protected void convert(BaseViewHolder helper, final GoodsListBean.DataBean.GoodsBean item) {
                            Glide.with(getActivity()).load(item.getThumb()).apply(options.transform(new GlideRoundTransform())).into((ImageView) helper.getView(R.id.iv_image));
                            helper.setText(R.id.tv_title, item.getTitle());
                            // setGone shows a view when its flag is true, so ll_head appears only
                            // in edit mode and btn_down only for status 0.
                            helper.setGone(R.id.ll_head, edit);
                            helper.setGone(R.id.btn_down, type.equals("0"));
                            final CheckBox cbCheck = helper.getView(R.id.cb_check);
                            // Set on every bind because rows are recycled; without it, a reused
                            // check box would keep another item's state.
                            cbCheck.setChecked(checked.contains(item.getId()));
                            // A click listener is used instead of a change listener, so the
                            // setChecked call above does not write back into checked while a row
                            // is bound.
                            cbCheck.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (cbCheck.isChecked()) {
                                        checked.add(item.getId());
                                    } else {
                                        checked.remove(item.getId());
                                    }
                                }
                            });
                            helper.getView(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(getActivity(), EditGoodsActivity.class).putExtra("id", item.getId()));
                                }
                            });
                            helper.getView(R.id.btn_down).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // After a successful take-down, post reloads the list from
                                    // page 1.
                                    down(item.getId());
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

    //切换到本页或从编辑页返回时刷新
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // ptrlList is null before onCreateView, which does the first load itself.
        if (isVisibleToUser && ptrlList != null) {
            page = 1;
            getData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because onCreateView already loads; later resumes reload,
        // for example after returning from the edit screen.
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

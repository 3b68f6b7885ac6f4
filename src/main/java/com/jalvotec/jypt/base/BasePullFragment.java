/*
 * Builds a fragment around pull_layout. onCreateView inflates it directly, without the
 * BaseFragment wrapper, and initView binds the list, refresh layout and header container. No pull
 * listener is registered here. The setAdapter overloads and setPullAdapter each pick a list, grid
 * or staggered layout and then attach a 暂无数据 empty view. params holds a mutable string map for
 * subclasses.
 */
package com.jalvotec.jypt.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gang.glib.widget.pulltorefresh.PullToRefreshLayout;
import com.jalvotec.jypt.R;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePullFragment extends BaseFragment {
    /**
     * 列表上方顶部View
     */
    public RelativeLayout rlHead;
    protected RecyclerView recycleView;
    protected PullToRefreshLayout ptrlList;
    /**
     * 根view
     */
    View rootView;
    /**
     * Starts empty and lives as long as the fragment instance.
     */
    protected Map<String, String> params = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's own XML layout_ attributes are ignored.
        rootView = inflater.inflate(R.layout.pull_layout, null);
        // Views must be looked up before returning, because setNoPull and the adapter setters
        // dereference these fields without checks.
        initView(rootView);
        return rootView;
    }

    /**
     * 初始化列表、刷新布局和顶部View
     *
     * @param rootView
     */
    private void initView(View rootView) {
        recycleView = rootView.findViewById(R.id.recycle_view);
        ptrlList = rootView.findViewById(R.id.ptrl_list);
        // Starts as a one-column list; setAdapter(adapter, span) and setPullAdapter replace this
        // manager.
        recycleView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        rlHead = rootView.findViewById(R.id.rl_head);

    }

    /**
     * 设置不允许上下拉加载更多
     */
    public void setNoPull() {
        ptrlList.setCanLoadMore(false);
        ptrlList.setCanRefresh(false);
    }

    /**
     * @param adapter 绑定adapter
     */
    public void setAdapter(RBaseAdapter adapter) {
        // A null adapter is logged and nothing is bound.
        if (adapter == null) {
            Logger.e("adapter为空");
        } else {
            // getActivity supplies the inflater context, so this must run while the fragment is
            // attached.
            adapter.setEmptyView(getEmptyViews(getActivity(), "暂无数据"));
            adapter.setHeaderAndEmpty(true);
            recycleView.setAdapter(adapter);
        }
    }

    /**
     * 获取空view
     *
     * @param hint
     * @return
     */
    public View getEmptyViews(Activity activity, String hint) {
        View v = LayoutInflater.from(activity).inflate(R.layout.empty_layout, null);
        TextView tvTips = v.findViewById(R.id.tv_tips);
        tvTips.setText(hint);
        return v;
    }

    /**
     * 加载adapter网格布局
     *
     * @param adapter      适配器
     * @param spanRowCount 列数
     */
    public void setAdapter(RBaseAdapter adapter, int spanRowCount) {
        // The manager is swapped before the null check. For example, spanRowCount 2 lays items out
        // in two columns, with each row as tall as its tallest item.
        recycleView.setLayoutManager(new GridLayoutManager(getContext(), spanRowCount));
        if (adapter == null) {
            Logger.e("adapter为空");
        } else {
            adapter.setEmptyView(getEmptyViews(getActivity(), "暂无数据"));
            adapter.setHeaderAndEmpty(true);
            recycleView.setAdapter(adapter);
        }
    }

    /**
     * 加载瀑布流布局
     *
     * @param adapter      适配器
     * @param spanRowCount 列数
     */
    public void setPullAdapter(RBaseAdapter adapter, int spanRowCount) {
        // Staggered vertical grid: with spanRowCount 2, items fill two columns independently, so
        // tiles of different heights do not line up in rows.
        recycleView.setLayoutManager(new StaggeredGridLayoutManager(spanRowCount, StaggeredGridLayoutManager.VERTICAL));
        if (adapter == null) {
            Logger.e("adapter为空");
        } else {
            adapter.setEmptyView(getEmptyViews(getActivity(), "暂无数据"));
            adapter.setHeaderAndEmpty(true);
            recycleView.setAdapter(adapter);
        }
    }


}

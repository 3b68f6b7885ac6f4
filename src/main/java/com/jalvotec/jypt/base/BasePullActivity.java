/*
 * Adds a pull-to-refresh list under the BaseActivity title bar. onCreate inflates pull_layout
 * through the parent's setContentView, which places it below the divider, then binds the list and
 * refresh layout and registers itself as the pull listener. Both callbacks are empty here, so a
 * pull does nothing unless a subclass overrides them. Each setAdapter overload attaches a 暂无数据
 * empty view before binding the adapter.
 */
package com.jalvotec.jypt.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gang.glib.widget.pulltorefresh.OnPullRefreshListener;
import com.gang.glib.widget.pulltorefresh.PullToRefreshLayout;
import com.jalvotec.jypt.R;
import com.orhanobut.logger.Logger;

/**
 * 带上下拉刷新列表和标题栏的Activity基类
 */

public class BasePullActivity extends BaseActivity implements OnPullRefreshListener {

    protected RecyclerView recycleView;
    protected PullToRefreshLayout ptrlList;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super routes to BaseActivity.setContentView, so pull_layout is added under the title
        // instead of replacing the shell.
        super.setContentView(R.layout.pull_layout);
        // Calls this class's own private initView; BaseActivity's private one has already run
        // inside super.onCreate.
        this.initView();
    }

    /**
     * 初始化列表和刷新布局
     */
    private void initView() {

        recycleView = findViewById(R.id.recycle_view);
        ptrlList = findViewById(R.id.ptrl_list);
        ptrlList.setOnPullRefreshListener(this);
        // A one-span grid lays items out as a single vertical list.
        recycleView.setLayoutManager(new GridLayoutManager(this, 1));
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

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
        // A null adapter is only logged, and the list keeps its previous adapter.
        if (adapter == null) {
            Logger.e("adapter为空");
        } else {
            adapter.setEmptyView(getEmptyViews("暂无数据"));
            // Keeps any header visible alongside the empty view instead of hiding it.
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
    public View getEmptyViews(String hint) {
        // Inflated with no parent, so the root's XML layout_ attributes are ignored at inflation.
        View v = LayoutInflater.from(this).inflate(R.layout.empty_layout, null);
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
        // The layout manager is replaced before the null check, so the span changes even when no
        // adapter is bound; a span count below 1 makes GridLayoutManager throw.
        recycleView.setLayoutManager(new GridLayoutManager(this, spanRowCount));
        if (adapter == null) {
            Logger.e("adapter为空");
        } else {
            adapter.setEmptyView(getEmptyViews("暂无数据"));
            adapter.setHeaderAndEmpty(true);
            recycleView.setAdapter(adapter);
        }
    }
}

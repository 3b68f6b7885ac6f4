// Stand-in for com.gang.glib.widget.pulltorefresh.OnPullRefreshListener: what PullToRefreshLayout calls.
package com.gang.glib.widget.pulltorefresh;

public interface OnPullRefreshListener {
    void onRefresh();

    void onLoadMore();
}

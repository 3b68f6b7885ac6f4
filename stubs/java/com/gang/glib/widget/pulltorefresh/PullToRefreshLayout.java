// Stand-in for com.gang.glib.widget.pulltorefresh.PullToRefreshLayout: pull down at the top refreshes, pull up at the end loads more.
package com.gang.glib.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.gang.glib.widget.NumberProgressBar;

/** Wraps one child (the list). A drag longer than 50dp, started where the list can scroll no further, fires the listener. */
public class PullToRefreshLayout extends FrameLayout {
    private OnPullRefreshListener listener;
    private boolean canRefresh = true;
    private boolean canLoadMore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private final int slop;
    private final int trigger;
    private float downY;
    private int pulling; // 1 down (refresh), -1 up (load more), 0 none

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = NumberProgressBar.dip2px(context, 50);
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.listener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void finishRefresh() {
        refreshing = false;
    }

    public void finishLoadMore() {
        loadingMore = false;
    }

    /** Starts a refresh as a pull down would (not while one runs or refresh is off). */
    public void autoRefresh() {
        start(1);
    }

    private void start(int direction) {
        if (refreshing || loadingMore || listener == null) {
            return;
        }
        if (direction > 0 && canRefresh) {
            refreshing = true;
            listener.onRefresh();
        } else if (direction < 0 && canLoadMore) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }

    private boolean detect(float dy) {
        View list = getChildAt(0);
        if (pulling == 0 && !refreshing && !loadingMore && list != null) {
            if (dy > slop && canRefresh && !list.canScrollVertically(-1)) {
                pulling = 1;
            } else if (dy < -slop && canLoadMore && !list.canScrollVertically(1)) {
                pulling = -1;
            }
        }
        return pulling != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return detect(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        View list = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (detect(dy) && list != null) {
                    list.setTranslationY(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (list != null) {
                    list.setTranslationY(0);
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulling != 0 && Math.abs(dy) > trigger) {
                    start(pulling);
                }
                pulling = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}

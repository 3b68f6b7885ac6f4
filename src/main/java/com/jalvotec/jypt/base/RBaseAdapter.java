/*
 * Generic BaseQuickAdapter that inflates layoutResId for each data item; convert binds nothing, so
 * rows stay unfilled unless a subclass overrides it.
 */
package com.jalvotec.jypt.base;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 适配器基类
 */

public class RBaseAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    private List<T> list;

    public RBaseAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
    }

}

/*
 * The same generic setup on BaseItemDraggableAdapter, which supports dragging and swiping items;
 * convert is empty, so rows stay unfilled unless overridden.
 */
package com.jalvotec.jypt.base;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class RBaseTouchAdapter<T> extends BaseItemDraggableAdapter<T, BaseViewHolder> {
    private List<T> list;

    public RBaseTouchAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
    }

}

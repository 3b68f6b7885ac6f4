/*
 * Turns the parent list into a search by putting the type and keyword into the parent's request
 * params, then loads as soon as the view exists.
 */
package com.jalvotec.jypt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

//搜索结果：type "0" 商品 | "1" 摊位 | "" 全部，title 为关键字；列表同摊位页
public class FragmentSearch extends FragmentTwList {

    @Override
    public void setType(String type) {
        params.put("type", type);
    }

    public void setTitle(String title) {
        // A null title is sent as an empty keyword.
        params.put("keywords", title == null ? "" : title);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Loading after super means the view exists; setType and setTitle have to be called before
        // this for their values to go out in the first request.
        getData();
        return view;
    }
}

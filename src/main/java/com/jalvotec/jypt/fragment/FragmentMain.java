/*
 * Builds the home screen by reusing the search list from its parent and adding a city header above
 * it; tapping the header's city text opens the city picker screen.
 */
package com.jalvotec.jypt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvotec.jypt.R;
import com.jalvotec.jypt.activity.CheckCityActivity;

//首页：顶部选择城市，下面是全部已发布商品
public class FragmentMain extends FragmentSearch {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent creates the list view and sets up rlHead, so it has to run before the header
        // is added to rlHead below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The header is inflated with no parent, so the root layout params from its XML are
        // dropped; the addView call below supplies full width and wrapped height instead.
        View head = inflater.inflate(R.layout.fragment_main, null);
        head.findViewById(R.id.tv_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CheckCityActivity.class);
            }
        });
        rlHead.addView(head, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }
}

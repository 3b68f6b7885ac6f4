/*
 * Builds a two-tab pager: one FragmentSearch per tab label, each given its tab index as a string
 * type, so the first tab's page gets "0" and the second "1". The pager uses the child fragment
 * manager because its pages live inside this fragment, and the tab strip is bound only once the
 * adapter is set. The search button opens the separate search screen.
 */
package com.jalvotec.jypt.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.roundview.RoundTextView;
import com.flyco.tablayout.SlidingTabLayout;
import com.gang.glib.adapter.MyPageAdapter;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.activity.SearchActivity;
import com.jalvotec.jypt.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

//商品：商品 / 摊位 两个标签，不带关键字
public class FragmentFX extends BaseFragment implements View.OnClickListener {

    protected SlidingTabLayout tab;
    protected ViewPager vp;
    protected RoundTextView btnSearch;
    List<String> mTab;
    ArrayList<Fragment> fragments;
    MyPageAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fx, null);
        tab = view.findViewById(R.id.tab);
        vp = view.findViewById(R.id.vp);
        btnSearch = view.findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);
        mTab = new ArrayList<>();
        mTab.add("商品");
        mTab.add("摊位");
        fragments = new ArrayList<>();
        for (int i = 0; i < mTab.size(); i++) {
            FragmentSearch fragment = new FragmentSearch();
            // The type string is the tab's position, so adding or reordering labels changes what
            // each page is given.
            fragment.setType(i + "");
            fragments.add(fragment);
        }
        mAdapter = new MyPageAdapter(getChildFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        tab.setViewPager(vp);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            startActivity(SearchActivity.class);
        }
    }
}

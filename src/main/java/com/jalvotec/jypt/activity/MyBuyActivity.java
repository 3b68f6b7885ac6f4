/*
 * Shows the user's orders in a two-tab pager, one tab for purchases and one for refunds. Each tab
 * gets its own FragmentOrder whose type is the tab's index as a string, "0" for purchases and "1"
 * for refunds. The sliding tab bar is bound to the pager once its adapter is in place.
 */
package com.jalvotec.jypt.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.gang.glib.adapter.MyPageAdapter;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BaseActivity;
import com.jalvotec.jypt.fragment.FragmentOrder;

import java.util.ArrayList;
import java.util.List;

public class MyBuyActivity extends BaseActivity implements View.OnClickListener {

    protected SlidingTabLayout tab;
    protected ViewPager vp;
    ArrayList<Fragment> fragments;
    List<String> mTab;
    MyPageAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        actionbar.setCenterText("我的购买");
        initView();
    }

    private void initView() {
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        mTab = new ArrayList<>();
        mTab.add("我的购买");
        mTab.add("我的退款");
        initFragments();
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        // One fragment per label, in the same order, so adding a label adds a page whose type is
        // its index.
        for (int i = 0; i < mTab.size(); i++) {
            FragmentOrder fragmentOrder = new FragmentOrder();
            fragmentOrder.setType(i + "");
            fragments.add(fragmentOrder);
        }
        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        // The tab bar takes its titles and page count from the pager's adapter, so it is bound
        // only after setAdapter.
        tab.setViewPager(vp);
    }

    @Override
    public void onClick(View view) {

    }
}

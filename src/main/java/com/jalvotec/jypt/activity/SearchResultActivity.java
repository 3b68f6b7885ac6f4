/*
 * Result screen for one query: it pages between two tabs, each a FragmentSearch given the query
 * from the "title" extra and its tab index as the type. A search box at the top shows the query
 * and reopens the search screen when tapped.
 */
package com.jalvotec.jypt.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.roundview.RoundTextView;
import com.flyco.tablayout.SlidingTabLayout;
import com.gang.glib.adapter.MyPageAdapter;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BaseActivity;
import com.jalvotec.jypt.fragment.FragmentSearch;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener {
    protected SlidingTabLayout tab;
    protected ViewPager vp;
    /**
     * Tab titles; their count decides how many fragments initFragments creates, and their order
     * matches the fragment types.
     */
    List<String> mTab;//索引标题
    ArrayList<Fragment> fragments;//页面fragment
    MyPageAdapter mAdapter;
    protected RoundTextView btnSearch;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_fx);
        setNoTitle();
        initView();
    }

    private void initView() {
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        btnSearch = findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);
        // The query is shown in the search box, and initFragments passes the same extra to each
        // page.
        btnSearch.setText(getIntent().getStringExtra("title"));
        mTab = new ArrayList<>();
        mTab.add("商品");
        mTab.add("摊位");
        initFragments();
    }


    private void initFragments() {
        fragments = new ArrayList<>();
        for (int i = 0; i < mTab.size(); i++) {
            FragmentSearch fragment = new FragmentSearch();
            // Type is the tab index as a string: "0" for the first tab, "1" for the second.
            fragment.setType(i+"");
            fragment.setTitle(getIntent().getStringExtra("title"));
            fragments.add(fragment);
        }
        // The adapter pairs fragments with titles by position, so both lists must stay the same
        // length and order.
        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        // Bound after the pager has its adapter, since the tab strip takes its titles and count
        // from the pager.
        tab.setViewPager(vp);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSearch) {
            // Uses the base class's class-based start helper; this screen stays open underneath.
            startActivity(SearchActivity.class);
        }
    }
}

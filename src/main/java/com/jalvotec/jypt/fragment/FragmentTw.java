/*
 * Builds a tabbed screen whose tabs come from a category list fetched from the server.
 * onCreateView binds the views and then calls getType. getType's success callback creates one
 * FragmentTwList per returned stall entry, giving each the entry's id as its type, and hands the
 * titles and fragments to a page adapter that the ViewPager and SlidingTabLayout display. A search
 * button opens SearchActivity, and the static shown flag records whether this fragment is
 * currently not hidden, which FragmentTwList checks in onResume.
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
import com.google.gson.Gson;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.activity.SearchActivity;
import com.jalvotec.jypt.base.BaseFragment;
import com.jalvotec.jypt.bean.FlBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentTw extends BaseFragment implements View.OnClickListener {

    protected View rootView;
    protected SlidingTabLayout tab;
    protected ViewPager vp;
    List<String> mTabs;
    MyPageAdapter mAdapter;
    ArrayList<Fragment> fragment;
    protected RoundTextView btnSearch;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root is not sized against the container.
        View view = inflater.inflate(R.layout.fragment_tw,null);
        initView(view);
        // getType must run after initView because its success callback writes into vp and tab.
        getType();
        return view;
    }

    private void getType() {
        HashMap<String, String> map = new HashMap<>();
        new InternetRequestUtils(getActivity()).post(map, "http://shop.example/api/v1.goods/category", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String body) {
                showToast(body);
            }

            @Override
            public void onSuccess(String data) {
                // The reply arrives asynchronously; if the fragment lost its host meanwhile, the
                // callback exits before reaching getChildFragmentManager.
                if (getActivity() == null) {
                    return;
                }
                // Both lists are rebuilt on each success so that mTabs and fragment stay
                // index-aligned: title i and fragment i both come from stall item i.
                mTabs = new ArrayList<>();
                fragment=new ArrayList<>();
                FlBean.DataBean dataBean = new Gson().fromJson(data, FlBean.class).getData();
                for (int i = 0; i < dataBean.getStall().size(); i++) {
                    mTabs.add(dataBean.getStall().get(i).getName());
                    FragmentTwList f = new FragmentTwList();
                    f.setType(dataBean.getStall().get(i).getId());
                    // Only the first tab's list starts its request here; the other tabs are left
                    // to load through their own visibility and refresh handling.
                    if(i==0){
                        f.getData();
                    }
                    fragment.add(f);
                }
                mAdapter = new MyPageAdapter(getChildFragmentManager(), fragment, mTabs);
                vp.setAdapter(mAdapter);
                // A limit of size minus one keeps every tab's page alive once it has been created;
                // for example, five stalls give a limit of 4.
                vp.setOffscreenPageLimit(mTabs.size() - 1);
                tab.setViewPager(vp);
            }
        });

    }

    private void initView(View view) {
        this.tab = view.findViewById(R.id.tab);
        this.vp = view.findViewById(R.id.vp);
        this.btnSearch=view.findViewById(R.id.btn_search);
        this.btnSearch.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_search){
            startActivity(SearchActivity.class);
        }
    }
    /**
     * Static, so it is shared by every instance and read from FragmentTwList; it is written only
     * in onHiddenChanged, so it stays false until the first hide or show change.
     */
    public static boolean shown = false;
    @Override
    public void onHiddenChanged(boolean hidden) {
        shown = !hidden;
        super.onHiddenChanged(hidden);
    }
}

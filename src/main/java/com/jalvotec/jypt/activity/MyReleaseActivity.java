/*
 * Shows the user's own listings in a three-tab pager, with one FragmentRelease per tab, each given
 * its own type code. The action-bar right button switches the current fragment in and out of edit
 * mode and shows or hides the bottom bar that holds select-all and delete. onPageSelected stores
 * the new index in pos and points the right button at the newly visible fragment. The select-all
 * and delete buttons then act on the fragment at pos, so pos and that button must stay in step
 * with the pager.
 */
package com.jalvotec.jypt.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.flyco.roundview.RoundTextView;
import com.flyco.tablayout.SlidingTabLayout;
import com.gang.glib.adapter.MyPageAdapter;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BaseActivity;
import com.jalvotec.jypt.fragment.FragmentRelease;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

//我的发布
public class MyReleaseActivity extends BaseActivity implements View.OnClickListener{


    protected SlidingTabLayout tab;
    protected ViewPager vp;
    public CheckBox btnQx;
    protected RoundTextView brnDel;
    protected RelativeLayout llBottom;
    ArrayList<Fragment> fragments;
    MyPageAdapter mAdapter;
    List<String> mTab;

    FragmentRelease fragmentRelease1, fragmentRelease2, fragmentRelease3, fragmentRelease4;

    /**
     * Index of the selected page. It starts at 0 because the pager opens on the first tab, and
     * onClick uses it to pick the target fragment.
     */
    int pos = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_order layout, which must contain the tab, vp, btn_qx, brn_del and
        // ll_bottom views that initView looks up.
        setContentView(R.layout.activity_order);
        actionbar.setCenterText("我的发布");
        // initView must run before the right text is set, because the label and its listener read
        // fragmentRelease1, which initFragments creates.
        initView();
        // The first binding targets tab 0. The label reads 完成 while the fragment is editing and 管理
        // otherwise.
        actionbar.setRightText(fragmentRelease1.isEdit()?"完成":"管理", new View.OnClickListener() {
            @Override public void onClick(View v) {

                fragmentRelease1.setEdit(!fragmentRelease1.isEdit());
                actionbar.setRightText(fragmentRelease1.isEdit()?"完成":"管理");
                llBottom.setVisibility(fragmentRelease1.isEdit()? View.VISIBLE:View.GONE);
            }
        });
    }

    private void initView() {
        tab = findViewById(R.id.tab);
        vp = findViewById(R.id.vp);
        btnQx = findViewById(R.id.btn_qx);
        btnQx.setOnClickListener(this);
        brnDel = findViewById(R.id.brn_del);
        brnDel.setOnClickListener(this);
        llBottom = findViewById(R.id.ll_bottom);
        // Titles go to the adapter alongside the fragment list, so their order must match it:
        // titles 0, 1 and 2 pair with fragment types "0", "1" and "3" below.
        mTab = new ArrayList<String>();
        mTab.add("待成交");
        mTab.add("已下架");
        mTab.add("草稿");
        initFragments();
    }

    private void initFragments() {
        fragments = new ArrayList<>();


        fragmentRelease1 = new FragmentRelease();
        fragmentRelease1.setType("0");
        fragments.add(fragmentRelease1);

        fragmentRelease2 = new FragmentRelease();
        fragmentRelease2.setType("1");
        fragments.add(fragmentRelease2);

        fragmentRelease3 = new FragmentRelease();
        fragmentRelease3.setType("3");
        fragments.add(fragmentRelease3);


        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        // With three titles the limit is 2, so all pages stay loaded and keep their edit flags
        // while the user swipes.
        vp.setOffscreenPageLimit(mTab.size() - 1);//左右预加载页面的个数限制
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i2) { }

            // Each branch syncs the bottom bar to the selected fragment's current edit flag and
            // replaces the right-button listener, so a later tap toggles only the visible tab.
            @Override public void onPageSelected(int i) {
                pos = i;
                Logger.e("pos = "+pos);
                if(i == 0){
                    llBottom.setVisibility(fragmentRelease1.isEdit()? View.VISIBLE:View.GONE);
                    actionbar.setRightText(fragmentRelease1.isEdit()?"完成":"管理", new View.OnClickListener() {
                        @Override public void onClick(View v) {

                            fragmentRelease1.setEdit(!fragmentRelease1.isEdit());
                            actionbar.setRightText(fragmentRelease1.isEdit()?"完成":"管理");
                            llBottom.setVisibility(fragmentRelease1.isEdit()? View.VISIBLE:View.GONE);
                        }
                    });
                }else if(i == 1){
                    llBottom.setVisibility(fragmentRelease2.isEdit()? View.VISIBLE:View.GONE);

                    actionbar.setRightText(fragmentRelease2.isEdit()?"完成":"管理", new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            llBottom.setVisibility(fragmentRelease2.isEdit()? View.VISIBLE:View.GONE);

                            fragmentRelease2.setEdit(!fragmentRelease2.isEdit());
                            actionbar.setRightText(fragmentRelease2.isEdit()?"完成":"管理");
                            llBottom.setVisibility(fragmentRelease2.isEdit()? View.VISIBLE:View.GONE);
                        }
                    });
                }else if(i == 2){
                    llBottom.setVisibility(fragmentRelease3.isEdit()? View.VISIBLE:View.GONE);
                    actionbar.setRightText(fragmentRelease3.isEdit()?"完成":"管理", new View.OnClickListener() {
                        @Override public void onClick(View v) {

                            fragmentRelease3.setEdit(!fragmentRelease3.isEdit());
                            actionbar.setRightText(fragmentRelease3.isEdit()?"完成":"管理");
                            llBottom.setVisibility(fragmentRelease3.isEdit()? View.VISIBLE:View.GONE);
                        }
                    });
                }

            }

            @Override public void onPageScrollStateChanged(int i) {

            }
        });
        // Bound after the adapter is set, so the tab strip can take its titles from it.
        tab.setViewPager(vp);

    }

    /**
     * btn_qx and brn_del call qx() or del() only on the fragment at pos; a pos outside 0 to 2
     * matches no branch and does nothing.
     */
    @Override public void onClick(View v) {
        if(v.getId() == R.id.btn_qx){
            if(pos == 0){
                fragmentRelease1.qx();
            }else if(pos == 1){
                fragmentRelease2.qx();
            }else if(pos == 2){
                fragmentRelease3.qx();
            }
        }else if(v.getId() == R.id.brn_del){
            if(pos ==0){
                fragmentRelease1.del();
            }else if(pos == 1){
                fragmentRelease2.del();
            }else if(pos ==2){
                fragmentRelease3.del();
            }
        }
    }
}

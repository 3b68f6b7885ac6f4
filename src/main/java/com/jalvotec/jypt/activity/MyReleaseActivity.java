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

    FragmentRelease fragmentOrder1, fragmentOrder2, fragmentOrder3, fragmentOrder4;

    int pos = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        actionbar.setCenterText("我的发布");
        initView();
        actionbar.setRightText(fragmentOrder1.isEdit()?"完成":"管理", new View.OnClickListener() {
            @Override public void onClick(View v) {

                fragmentOrder1.setEdit(!fragmentOrder1.isEdit());
                actionbar.setRightText(fragmentOrder1.isEdit()?"完成":"管理");
                llBottom.setVisibility(fragmentOrder1.isEdit()? View.VISIBLE:View.GONE);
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
        mTab = new ArrayList<String>();
        mTab.add("待成交");
        mTab.add("已下架");
        mTab.add("草稿");
        initFragments();
    }

    private void initFragments() {
        fragments = new ArrayList<>();


        fragmentOrder1 = new FragmentRelease();
        fragmentOrder1.setType("0");
        fragments.add(fragmentOrder1);

        fragmentOrder2 = new FragmentRelease();
        fragmentOrder2.setType("1");
        fragments.add(fragmentOrder2);

        fragmentOrder3 = new FragmentRelease();
        fragmentOrder3.setType("3");
        fragments.add(fragmentOrder3);


        mAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments, mTab);
        vp.setAdapter(mAdapter);
        vp.setOffscreenPageLimit(mTab.size() - 1);//左右预加载页面的个数限制
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i2) { }

            @Override public void onPageSelected(int i) {
                pos = i;
                Logger.e("pos = "+pos);
                if(i == 0){
                    llBottom.setVisibility(fragmentOrder1.isEdit()? View.VISIBLE:View.GONE);
                    actionbar.setRightText(fragmentOrder1.isEdit()?"完成":"管理", new View.OnClickListener() {
                        @Override public void onClick(View v) {

                            fragmentOrder1.setEdit(!fragmentOrder1.isEdit());
                            actionbar.setRightText(fragmentOrder1.isEdit()?"完成":"管理");
                            llBottom.setVisibility(fragmentOrder1.isEdit()? View.VISIBLE:View.GONE);
                        }
                    });
                }else if(i == 1){
                    llBottom.setVisibility(fragmentOrder2.isEdit()? View.VISIBLE:View.GONE);

                    actionbar.setRightText(fragmentOrder2.isEdit()?"完成":"管理", new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            llBottom.setVisibility(fragmentOrder2.isEdit()? View.VISIBLE:View.GONE);

                            fragmentOrder2.setEdit(!fragmentOrder2.isEdit());
                            actionbar.setRightText(fragmentOrder2.isEdit()?"完成":"管理");
                            llBottom.setVisibility(fragmentOrder2.isEdit()? View.VISIBLE:View.GONE);
                        }
                    });
                }else if(i == 2){
                    llBottom.setVisibility(fragmentOrder3.isEdit()? View.VISIBLE:View.GONE);
                    actionbar.setRightText(fragmentOrder3.isEdit()?"完成":"管理", new View.OnClickListener() {
                        @Override public void onClick(View v) {

                            fragmentOrder3.setEdit(!fragmentOrder3.isEdit());
                            actionbar.setRightText(fragmentOrder3.isEdit()?"完成":"管理");
                            llBottom.setVisibility(fragmentOrder3.isEdit()? View.VISIBLE:View.GONE);
                        }
                    });
                }

            }

            @Override public void onPageScrollStateChanged(int i) {

            }
        });
        tab.setViewPager(vp);

    }

    @Override public void onClick(View v) {
        if(v.getId() == R.id.btn_qx){
            if(pos == 0){
                fragmentOrder1.qx();
            }else if(pos == 1){
                fragmentOrder2.qx();
            }else if(pos == 2){
                fragmentOrder3.qx();
            }
        }else if(v.getId() == R.id.brn_del){
            if(pos ==0){
                fragmentOrder1.del();
            }else if(pos == 1){
                fragmentOrder2.del();
            }else if(pos ==2){
                fragmentOrder3.del();
            }
        }
    }
}

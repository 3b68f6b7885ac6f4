/*
 * Lets the user set their location, either from a one-shot AMap fix shown at the top or by
 * choosing a region from two linked lists. The server's region list fills the left list, and the
 * selected index pos chooses whose sub entries fill the right list. The top-level name is posted
 * as the province and the sub entry as the city. Posting succeeds either way and then closes the
 * screen.
 */
package com.jalvotec.jypt.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.jalvotec.jypt.InternetRequestUtils;
import com.jalvotec.jypt.R;
import com.jalvotec.jypt.base.BaseActivity;
import com.jalvotec.jypt.base.RBaseAdapter;
import com.jalvotec.jypt.bean.CitysBean;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckCityActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

    protected TextView tvNowAdd;
    protected RecyclerView pList;
    protected RecyclerView cList;

    /**
     * Adapter for the top-level regions. It is created only after the region request succeeds, so
     * it stays null until then.
     */
    RBaseAdapter<CitysBean.DataBean> adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_check_city);
        actionbar.setCenterText("所在地");
        initView();
        getData();
        location();
    }

    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Requests a single high-accuracy fix; results arrive in onLocationChanged. The client is
     * created here in onCreate, and onDestroy depends on it being non-null.
     */
    private void location() {
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(5000);
        // Once-location mode means the listener fires for a single result, not repeatedly every
        // interval.
        mLocationOption.setOnceLocation(true);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    /**
     * Last successful fix. Tapping the location label does nothing until this is set.
     */
    AMapLocation amapLocations;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Error code 0 is the only case treated as success; the fix is stored and its
            // province, city and district are shown.
            if (amapLocation.getErrorCode() == 0) {
                amapLocations = amapLocation;
                tvNowAdd.setText(amapLocation.getProvince() + "  " + amapLocation.getCity() + "  " + amapLocation.getDistrict());
            } else {
                Logger.e("AmapError --- location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                // The failure text is written only when the label is still empty, so a previously
                // shown address is not overwritten.
                if (tvNowAdd.getText().toString().equals("")) {
                    tvNowAdd.setText("定位失败");
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Saves province, city and district from the stored fix. A list choice sends an empty area
        // instead.
        if (view.getId() == R.id.tv_now_add && amapLocations != null) {
            saveLocation(amapLocations.getProvince(), amapLocations.getCity(), amapLocations.getDistrict());
        }
    }

    private void initView() {
        tvNowAdd = findViewById(R.id.tv_now_add);
        tvNowAdd.setOnClickListener(this);
        pList = findViewById(R.id.p_list);
        cList = findViewById(R.id.c_list);
        pList.setLayoutManager(new GridLayoutManager(this, 1));
        cList.setLayoutManager(new GridLayoutManager(this, 1));


    }

    /**
     * Top-level regions from the server, replaced on a successful load; pos indexes into this
     * list.
     */
    private List<CitysBean.DataBean> data = new ArrayList<>();

    private void getData() {
        Map<String, String> map = new HashMap<>();
        new InternetRequestUtils(this).post(map, "http://api.example/api/v1.index/region", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(String data) {
                CitysBean bean = new Gson().fromJson(data, CitysBean.class);
                CheckCityActivity.this.data = bean.getData();
                // Row pos is drawn with dark text on white and every other row grey on light grey.
                // A click changes pos and redraws the whole list, which moves the highlight.
                adapter = new RBaseAdapter<CitysBean.DataBean>(R.layout.item_city, CheckCityActivity.this.data) {
                    @Override
                    protected void convert(BaseViewHolder helper, CitysBean.DataBean item) {
                        helper.setText(R.id.tv_city_name, item.getName());
                        helper.setTextColor(R.id.tv_city_name, Color.parseColor(pos == helper.getLayoutPosition() ? "#0d0d0d" : "#aaaaaa"));
                        helper.setBackgroundColor(R.id.tv_city_name, Color.parseColor(pos == helper.getLayoutPosition() ? "#ffffff" : "#f8f8f8"));
                    }
                };
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        pos = position;
                        adapter.notifyDataSetChanged();
                        setCity();
                    }
                });
                pList.setAdapter(adapter);
                // Shows the sub entries of entry 0, the initial pos. This needs the server list to
                // have at least one entry, or data.get(0) throws IndexOutOfBoundsException.
                setCity();
            }
        });
    }

    /**
     * Posts the chosen location and closes the screen only when the server accepts it; on error
     * the user stays here and sees a toast.
     */
    private void saveLocation(String province, String city, String area) {
        Map<String, String> map = new HashMap<>();
        map.put("province", province);
        map.put("city", city);
        map.put("area", area);
        new InternetRequestUtils(this).post(map, "http://api.example/api/v1.index/position", new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(String data) {
                finish();
            }
        });
    }

    /**
     * Index of the selected top-level region, shared by both adapters and setCity; it starts at 0.
     */
    int pos = 0;
    RBaseAdapter<CitysBean.DataBean.SubBean> cityAdapter;

    /**
     * Rebuilds the right-hand adapter from the sub list of data[pos] each time the selection
     * changes. A tap posts the selected top-level name as the province, that entry's name as the
     * city and an empty area.
     */
    private void setCity() {
        cityAdapter = new RBaseAdapter<CitysBean.DataBean.SubBean>(R.layout.item_city1, data.get(pos).getSub()) {
            @Override
            protected void convert(BaseViewHolder helper, CitysBean.DataBean.SubBean item) {
                helper.setText(R.id.tv_city_name, item.getName());
            }
        };
        cityAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                saveLocation(data.get(pos).getName(), data.get(pos).getSub().get(position).getName(), "");
            }
        });
        cList.setAdapter(cityAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the AMap client created in location().
        mlocationClient.onDestroy();
    }
}

package com.jalvotec.jypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.location.AMapLocationClient;
import com.jalvotec.jypt.activity.CheckCityActivity;
import com.jalvotec.jypt.activity.MainActivity;

import org.junit.After;
import org.junit.Test;

/** The city picker (its entry on the home tab). */
public class CityTest extends GoodsTestBase {

    @After
    public void clearLocation() {
        AMapLocationClient.setTestLocation(null, null, null);
    }

    /** From the home tab: provinces, a tapped one's cities, a tapped city is stored and closes; no device reads 定位失败. */
    @Test
    public void pickCityFromHome() throws Exception {
        String token = signIn("13900000001");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_city);
        CheckCityActivity city = next(main, CheckCityActivity.class);
        waitForText(city, "定位失败");
        waitForText(city, "北京市\n上海市\n重庆市\n广东省");
        tap(city.findViewById(R.id.p_list), "广东省");
        waitFor(() -> texts(city.findViewById(R.id.c_list)).startsWith("广州市\n深圳市"));
        tap(city.findViewById(R.id.c_list), "深圳市");
        waitFor(city::isFinishing);
        assertEquals("广东省 深圳市 ", profile(token, "province") + " " + profile(token, "city") + " " + profile(token, "area"));
    }

    /** A position from the device shows as the current place; tapped, it is stored and the picker closes. */
    @Test
    public void currentPlaceFromDevice() throws Exception {
        String token = signIn("13900000001");
        AMapLocationClient.setTestLocation("四川省", "成都市", "武侯区");
        CheckCityActivity city = start(CheckCityActivity.class);
        waitForText(city, "四川省  成都市  武侯区");
        click(city, R.id.tv_now_add);
        waitFor(city::isFinishing);
        assertEquals("成都市 武侯区", profile(token, "city") + " " + profile(token, "area"));
    }
}

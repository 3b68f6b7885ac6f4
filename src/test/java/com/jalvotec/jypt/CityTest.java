package com.jalvotec.jypt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.location.AMapLocationClient;
import com.jalvotec.jypt.activity.CheckCityActivity;
import com.jalvotec.jypt.activity.MainActivity;

import org.junit.After;
import org.junit.Test;

/** J21: the city picker (J4: its entry on the home tab). */
public class CityTest extends GoodsTestBase {

    @After
    public void clearLocation() {
        AMapLocationClient.setTestLocation(null, null, null);
    }

    /** From the home tab: provinces, a tapped one's cities, a tapped city closes; no device reads 定位失败. */
    @Test
    public void pickCityFromHome() throws Exception {
        signIn("13900000001");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.tv_city);
        CheckCityActivity city = next(main, CheckCityActivity.class);
        waitForText(city, "定位失败");
        waitForText(city, "北京市\n上海市\n重庆市\n广东省");
        tap(city.findViewById(R.id.p_list), "广东省");
        waitFor(() -> texts(city.findViewById(R.id.c_list)).startsWith("广州市\n深圳市"));
        tap(city.findViewById(R.id.c_list), "深圳市");
        assertTrue(city.isFinishing());
    }

    /** A position from the device shows as the current place. */
    @Test
    public void currentPlaceFromDevice() {
        AMapLocationClient.setTestLocation("四川省", "成都市", "武侯区");
        waitForText(start(CheckCityActivity.class), "四川省  成都市  武侯区");
    }
}

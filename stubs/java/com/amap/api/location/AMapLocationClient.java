// Stand-in for AMap's AMapLocationClient. This machine has no position device: startLocation answers with
// error 12 unless a test has set a position with setTestLocation, as a device would give one.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    public static final int ERROR_NO_DEVICE = 12;

    private static volatile String testProvince;
    private static volatile String testCity;
    private static volatile String testDistrict;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Test hook: the position the "device" reports; a null province clears it. */
    public static void setTestLocation(String province, String city, String district) {
        testProvince = province;
        testCity = province == null ? null : city;
        testDistrict = province == null ? null : district;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Releases the client: an answer still pending is not delivered. */
    public void onDestroy() {
        listener = null;
    }

    /** One answer, delivered on the main thread. */
    public void startLocation() {
        final String province = testProvince;
        final AMapLocation location = province == null
                ? new AMapLocation(ERROR_NO_DEVICE, "定位失败：此设备没有定位设备 (no location device)", "", "", "")
                : new AMapLocation(0, "success", province, testCity, testDistrict);
        handler.post(() -> {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        });
    }
}

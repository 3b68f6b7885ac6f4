/*
 * Checks the push and WeChat entry points under Robolectric. Signing in and starting the launcher
 * sets the push alias to the phone number, and an opened-notification broadcast starts the
 * messages screen only when its extra asks for skipType 1. Pay results are built the way WeChat
 * sends them and fed to the pay entry screen, which must toast and finish, while the recharge
 * screen finishes only on success. The sign-in callback screen closes at once, and the WeChat
 * refresh broadcast has exactly one receiver.
 */
package com.jalvotec.jypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.jalvotec.jypt.activity.CZActivity;
import com.jalvotec.jypt.activity.MainActivity;
import com.jalvotec.jypt.activity.MsgActivity;
import com.jalvotec.jypt.wxapi.WXEntryActivity;
import com.jalvotec.jypt.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

/** Push (alias at start, opened notifications) and WeChat callbacks. */
public class PushAndWeChatTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sends the notification-opened broadcast with the given JSON extra and idles the main looper
     * so the receiver runs. Returns the next activity it started, or null when it started none,
     * which is what the second test relies on.
     */
    private Intent openNotification(String extra) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aliasSetAtStartAndOpenedNotificationOpensMessages() throws Exception {
        signIn("13912340008");
        next(start(LauncherActivity.class), MainActivity.class);
        // The alias is set while the launcher hands over to the main screen, so it already equals
        // the signed-in phone here.
        assertEquals("13912340008", JPushInterface.getAlias(app));
        assertEquals(MsgActivity.class.getName(), openNotification("{\"skipType\":\"1\"}").getComponent().getClassName());
    }

    @Test
    public void otherSkipTypesAndBadExtrasOpenNothing() {
        // Covers a skipType other than 1, an object without skipType, and text that is not JSON.
        // The extra doubles as the assertion message, so a failure names the case.
        for (String extra : new String[]{"{\"skipType\":\"2\"}", "{}", "not json"}) {
            assertNull(extra, openNotification(extra));
        }
    }

    /** A pay result as WeChat hands it to the app's WXPayEntryActivity. */
    private Intent payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // toBundle writes errCode and the other response fields into the extras that the pay
        // screen reads back.
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // The extras after the response copy the shape of a message from WeChat. The checksum
        // extra is filled from a.a over the same content, SDK version and package that the other
        // extras carry.
        return new Intent(app, WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(content, Build.SDK_INT, "com.tencent.mm"));
    }

    @Test
    public void payResultsReachRechargeScreen() throws Exception {
        signIn("13912340009");
        CZActivity cz = start(CZActivity.class);
        // Success comes last because it is the only round expected to finish the recharge screen,
        // so cz must stay open through the two earlier rounds. The failure toast carries the code,
        // which is -1 for ERR_COMM.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM, BaseResp.ErrCode.ERR_OK};
        String[] toasts = {"支付取消", "支付失败-1", "支付成功"};
        for (int i = 0; i < codes.length; i++) {
            // A new pay screen is built for each round, since each one finishes after handling its
            // result.
            WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, payResult(codes[i])).setup().get();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(pay.isFinishing());
            assertEquals(i == 2, cz.isFinishing());
        }
    }

    @Test
    public void signInCallbackClosesAndRegistrationBroadcastRuns() {
        assertTrue(start(WXEntryActivity.class).isFinishing());
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // The broadcast below is sent only so that the receiver runs; the test passes as long as
        // this does not throw.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(refresh, 0).size());
        app.sendBroadcast(refresh);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

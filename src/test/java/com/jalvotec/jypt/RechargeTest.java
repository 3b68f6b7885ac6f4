/*
 * Drives the recharge screen against the test backend: amount choice, the agreement check, a
 * WeChat order that the test marks paid, and Alipay attempts whose outcome is forced through
 * PayTask.setTestResultStatus. The history test makes two pages of paid orders, stops the backend
 * so that loading the second page fails, then restarts it and expects the retry to succeed.
 */
package com.jalvotec.jypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.jalvotec.jypt.activity.CZActivity;
import com.jalvotec.jypt.activity.CzHistoryActivity;
import com.jalvotec.jypt.activity.FWBDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Recharge from the "mine" tab: amounts, the agreement, WeChat Pay and Alipay left unpaid, and the history. */
public class RechargeTest extends GoodsTestBase {

    @After
    public void resetPay() {
        // Clears the forced Alipay status after each test, so a 9000 set in one test cannot make a
        // later test's payment succeed.
        PayTask.setTestResultStatus(null);
    }

    /** Fixed and own amounts show; unticked agreement stops; the WeChat order, once billed, is listed; Alipay fails. */
    @Test
    public void rechargeFromMine() throws Exception {
        String token = signIn("13800000001");
        CZActivity cz = fromMine(R.id.btn_cz, CZActivity.class);
        TextView total = cz.findViewById(R.id.tv_money_num);
        click(cz, R.id.cb_300);
        assertEquals("300", total.getText().toString());
        ((EditText) cz.findViewById(R.id.et_zdy)).setText("88");
        assertEquals("88", total.getText().toString());
        click(cz, R.id.btn_ok);
        assertEquals("请先同意协议", ShadowToast.getTextOfLatestToast());
        click(cz, R.id.cb_xieyi);
        click(cz, R.id.rb_wx);
        click(cz, R.id.btn_ok);
        // The WeChat order is created in the background, so marking it paid is retried.
        // markLastOrderPaid throws IllegalArgumentException while the user has no order yet.
        // Paying adds the 88 to the balance.
        waitFor(() -> {
            try {
                server.markLastOrderPaid(token);
                return true;
            } catch (IllegalArgumentException noOrderYet) {
                return false;
            }
        });
        // With no forced status, the Alipay attempt ends in the failure toast. Its order stays
        // unpaid, so the balance below is 88.00 from the WeChat order alone.
        click(cz, R.id.rb_zfb);
        click(cz, R.id.btn_ok);
        waitForToast("支付失败");
        assertEquals("88.00", profile(token, "balance"));
        assertFalse(cz.isFinishing());
        // Both order endpoints must have been reached through the backend's HTTPS side.
        assertTrue(server.cameOverTls("v1.recharge/wechatpay") && server.cameOverTls("v1.recharge/alipay"));
        tap(cz.getWindow().getDecorView(), "充值记录");
        CzHistoryActivity history = next(cz, CzHistoryActivity.class);
        waitForText(history, "余额充值");
        // Splitting on 88.00 gives one more piece than there are matches, so the amount must
        // appear exactly once. The history lists only paid orders, so the unpaid Alipay order is
        // absent.
        assertEquals(1, texts(history).split("88.00").length - 1);
        click(cz, R.id.btn_xieyi);
        assertTrue(texts(next(cz, FWBDetailActivity.class)).contains("充值服务协议"));
    }

    /** Back on the own amount after a fixed one, the own amount is what is charged. */
    @Test
    public void ownAmountAgainAfterFixedOne() throws Exception {
        signIn("13800000002");
        CZActivity cz = start(CZActivity.class);
        EditText own = cz.findViewById(R.id.et_zdy);
        own.setText("88");
        click(cz, R.id.cb_300);
        own.requestFocus();
        assertEquals("88", ((TextView) cz.findViewById(R.id.tv_money_num)).getText().toString());
    }

    /** A load-more that failed (backend unreachable) is asked again, so the history's second page still shows. */
    @Test
    public void historyRetriesFailedPage() throws Exception {
        String token = signIn("13800000003");
        // Eleven paid orders, with the backend paging by ten, give two pages. Listed newest paid
        // first, page one holds 11.00 down to 2.00 and page two holds only 1.00.
        for (int i = 1; i <= 11; i++) {
            call("v1.recharge/alipay", "token", token, "money", String.valueOf(i));
            server.markLastOrderPaid(token);
        }
        CzHistoryActivity history = start(CzHistoryActivity.class);
        waitForText(history, "11.00");
        View list = history.findViewById(R.id.ptrl_list);
        RecyclerView rows = history.findViewById(R.id.recycle_view);
        rows.scrollToPosition(9);
        // Once the list cannot scroll further down, it is at its last row, where a pull-up asks
        // for the next page.
        waitFor(() -> !rows.canScrollVertically(1));
        // The proxy port is read before stopping so the server can come back on the same port.
        int port = Integer.parseInt(System.getProperty("http.proxyPort"));
        server.stop();
        swipe(list, -200);
        // Only the presence of a toast after the failed load-more is checked, not its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        server.start(port);
        swipe(list, -200);
        // The second pull-up must fetch page two again, so all eleven rows show.
        waitFor(() -> rows.getAdapter().getItemCount() == 11);
    }

    /** Alipay's paid answer "9000" is told and closes the screen. */
    @Test
    public void alipayPaidClosesScreen() throws Exception {
        signIn("13800000001");
        // No payment button is clicked below, so this depends on Alipay being the screen's default
        // choice.
        PayTask.setTestResultStatus("9000");
        CZActivity cz = start(CZActivity.class);
        click(cz, R.id.cb_xieyi);
        click(cz, R.id.btn_ok);
        waitForToast("支付成功");
        assertTrue(cz.isFinishing());
    }
}

/*
 * Follows a purchase to a refund request. The seller's goods are created through a direct backend
 * login, and a purchase for the signed-in buyer is recorded at the backend. MyBuyActivity's page 0
 * offers the refund that RefundActivity sends. An empty reason is refused at once, and a sent one
 * appears on page 1 prefixed with the refund state.
 */
package com.jalvotec.jypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.jalvotec.jypt.activity.MyBuyActivity;
import com.jalvotec.jypt.activity.RefundActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A purchase under 我的购买, its refund request (reason required), then listed under 我的退款. */
public class OrderTest extends MyGoodsTestBase {

    @Test
    public void purchaseRefundRequestShowsUnderRefunds() throws Exception {
        String goodsId = goods(server.login("13900000041"), "二手吉他", "0");
        server.addPurchase(signIn("13900000042"), goodsId);
        MyBuyActivity buy = fromMine(R.id.btn_my_buy, MyBuyActivity.class);
        View bought = page(buy, 0);
        waitFor(() -> find(bought, "二手吉他") != null);
        row(bought, "二手吉他").findViewById(R.id.btn_refund).performClick();
        RefundActivity refund = next(buy, RefundActivity.class);
        assertTrue(texts(refund).contains("二手吉他"));
        click(refund, R.id.btn_up);
        assertEquals("请输入退款原因", ShadowToast.getTextOfLatestToast());
        ((EditText) refund.findViewById(R.id.et_content)).setText("琴颈有裂");
        click(refund, R.id.btn_up);
        // Unlike the empty-reason check, success shows only after the backend answers, so the
        // toast is awaited.
        waitForToast("提交成功");
        assertTrue(refund.isFinishing());
        View refunds = page(buy, 1);
        waitFor(() -> find(refunds, "退款中：琴颈有裂") != null);
    }
}

package com.jalvotec.jypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import com.jalvotec.jypt.activity.PostalActivity;
import com.jalvotec.jypt.activity.PostalHistoryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Withdraw from the "mine" tab: a pending record, the amount held; the amount and account rules. */
public class WithdrawTest extends GoodsTestBase {
    private String token;

    /** Signs in with a paid recharge of 100. */
    private void signInWith100() throws Exception {
        token = signIn("13800000001");
        call("v1.recharge/alipay", "token", token, "money", "100");
        server.markLastOrderPaid(token);
    }

    private String submit(PostalActivity p, String amount, String account) {
        ((EditText) p.findViewById(R.id.et_money)).setText(amount);
        ((EditText) p.findViewById(R.id.et_account)).setText(account);
        ShadowToast.reset();
        click(p, R.id.btn_ok);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A withdrawal to Alipay is held, its account kept, and listed as pending in the history. */
    @Test
    public void withdrawFromMine() throws Exception {
        signInWith100();
        PostalActivity p = fromMine(R.id.btn_postal, PostalActivity.class);
        waitForText(p, "100.00");
        click(p, R.id.rb_zfb);
        assertEquals("提交成功", submit(p, "30", "pay@example.com"));
        assertTrue(p.isFinishing());
        assertEquals("30.00", profile(token, "balanceing"));
        p = fromMine(R.id.btn_postal, PostalActivity.class);
        waitForText(p, "70.00");
        assertTrue(texts(p).contains("pay@example.com") && ((RadioButton) p.findViewById(R.id.rb_zfb)).isChecked());
        tap(p.getWindow().getDecorView(), "提现记录");
        PostalHistoryActivity history = next(p, PostalHistoryActivity.class);
        waitForText(history, "提现到支付宝 - 待审核 ");
        assertTrue(texts(history).contains("30.00"));
    }

    /** Amount empty, zero or past the balance and account empty are refused with their toasts; nothing is held. */
    @Test
    public void withdrawRules() throws Exception {
        signInWith100();
        PostalActivity p = start(PostalActivity.class);
        waitForText(p, "100.00");
        assertTrue(((RadioButton) p.findViewById(R.id.rb_wx)).isChecked());
        assertEquals("请输入提现金额", submit(p, "", "pay@example.com"));
        assertEquals("请输入正确的金额", submit(p, "0", "pay@example.com"));
        assertEquals("余额不足", submit(p, "100.01", "pay@example.com"));
        assertEquals("请输入提现账号", submit(p, "10", ""));
        assertEquals("100.00", profile(token, "balance"));
    }
}

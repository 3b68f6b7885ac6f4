/*
 * Covers sign-in on LoginActivity, where one input field takes first the phone number and then the
 * SMS code, each sent with the login button. Every test starts from the launcher without a token,
 * which forwards to the login screen. The fake backend's lastCode exposes the code it sent so the
 * test can type it, and the stored token is checked against the backend afterwards.
 */
package com.jalvotec.jypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.gang.glib.utils.SharedUtils;
import com.jalvotec.jypt.activity.FWBDetailActivity;
import com.jalvotec.jypt.activity.LoginActivity;
import com.jalvotec.jypt.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;

/** Signing in with phone and SMS code, its input checks, and the agreement links. */
public class LoginTest extends AppTestBase {
    private static final String PHONE = "13912340001";
    private LoginActivity login;

    @Before
    public void openLogin() {
        login = next(start(LauncherActivity.class), LoginActivity.class);
    }

    /**
     * Sets the shared input and the checkbox, then presses login. A press with a phone number asks
     * for a code; a later press with the code signs in.
     */
    private void enter(String text, boolean agreed) {
        ((EditText) login.findViewById(R.id.et_content)).setText(text);
        ((CheckBox) login.findViewById(R.id.cb_xieyi)).setChecked(agreed);
        click(login, R.id.btn_login);
    }

    @Test
    public void signInWithSmsCodeOpensMainScreen() throws Exception {
        enter(PHONE, true);
        // The code is sent asynchronously, so the test waits until the backend has recorded one.
        waitFor(() -> server.lastCode(PHONE) != null);
        enter(server.lastCode(PHONE), true);
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
        String token = SharedUtils.getData(login, "token");
        assertEquals("100001", call("v1.user/personal", "token", token).getJSONObject("data").getString("username"));
    }

    @Test
    public void badPhoneUnreadAgreementShortOrWrongCodeStop() {
        enter("1391234", true);
        waitForToast("请输入准确的手机号");
        enter(PHONE, false);
        waitForToast("请先查看协议");
        enter(PHONE, true);
        waitForToast("获取验证码成功");
        enter("12", true);
        waitForToast("请输入验证码");
        // Adds one to the real code modulo one million and pads to six digits, so 123456 becomes
        // 123457 and 999999 becomes 000000. The result always differs from the sent code.
        enter(String.format("%06d", (Integer.parseInt(server.lastCode(PHONE)) + 1) % 1000000), true);
        waitForToast("验证码错误");
        // After every refusal no token has been stored.
        assertTrue(SharedUtils.getData(login, "token").isEmpty());
    }

    @Test
    public void agreementLinksShowTheBackendsTexts() throws Exception {
        int[] links = {R.id.btn_xieyi1, R.id.btn_yinsi};
        String[] titles = {"用户协议", "隐私政策"};
        for (int i = 0; i < links.length; i++) {
            click(login, links[i]);
            FWBDetailActivity doc = next(login, FWBDetailActivity.class);
            // Each link opens a detail screen showing the content the backend returns for that
            // title.
            waitForText(doc, call("v1.index/agreement", "title", titles[i]).getJSONObject("data").getString("content"));
            assertTrue(texts(doc).contains(titles[i]));
        }
    }
}

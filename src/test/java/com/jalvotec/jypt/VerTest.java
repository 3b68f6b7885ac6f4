/*
 * Starts on the main screen as a user who is not verified, so the publish action shows a dialog,
 * and follows its 去认证 button to the verification screen. Three forms are then submitted in turn:
 * empty, a short ID number, and a valid one, each awaiting the backend's toast. The last marks the
 * user's realname as 1 and closes the screen.
 */
package com.jalvotec.jypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalvotec.jypt.activity.MainActivity;
import com.jalvotec.jypt.activity.VerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Real-name verification from the publish tip of the main screen, with its input checks. */
public class VerTest extends MyGoodsTestBase {

    @Test
    public void unverifiedUserVerifiesFromPublishTip() throws Exception {
        String token = signIn("13900000011");
        MainActivity main = start(MainActivity.class);
        tapPublish(main);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去认证");
        VerActivity ver = next(main, VerActivity.class);
        send(ver, "", "", "请输入真实姓名");
        // 1101011990 has only ten digits, so the backend's check for seventeen digits followed by
        // a digit or X refuses it.
        send(ver, "张三", "1101011990", "身份证号格式错误");
        // Seventeen digits ending in X pass that check.
        send(ver, "张三", "11010119900101123X", "认证成功");
        assertTrue(ver.isFinishing() && server.cameOverTls("v1.user/authentication"));
        assertEquals("1", api("v1.user/personal", "token", token).getString("realname"));
    }

    /**
     * Overwrites both fields on every call, so one screen serves all three cases; it then submits
     * and waits for the expected toast.
     */
    private void send(VerActivity ver, String name, String idcard, String toast) {
        ((EditText) ver.findViewById(R.id.et_name)).setText(name);
        ((EditText) ver.findViewById(R.id.et_num)).setText(idcard);
        click(ver, R.id.btn_up);
        waitForToast(toast);
    }
}

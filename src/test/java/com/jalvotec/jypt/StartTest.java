/*
 * Starts the launcher with and without a signed-in user and checks which screen follows: sign-in,
 * with the launcher closing, or the main screen with its five bottom tabs.
 */
package com.jalvotec.jypt;

import static org.junit.Assert.assertTrue;

import com.jalvotec.jypt.activity.LoginActivity;
import com.jalvotec.jypt.activity.MainActivity;

import org.junit.Test;

/** The launcher sends a signed-out user to sign-in and a signed-in one to the main screen. */
public class StartTest extends AppTestBase {

    @Test
    public void signedOutStartShowsSignIn() {
        LauncherActivity launcher = start(LauncherActivity.class);
        LoginActivity login = next(launcher, LoginActivity.class);
        assertTrue(launcher.isFinishing());
        assertTrue(texts(login).contains("手机号登录"));
    }

    @Test
    public void signedInStartShowsMainScreen() throws Exception {
        signIn("13912345678");
        MainActivity main = next(start(LauncherActivity.class), MainActivity.class);
        // The five tab labels, in order, show that the main screen's layout is in place.
        assertTrue(texts(main).contains("首页\n商品\n发布\n摊位\n我的"));
    }
}

/*
 * Exercises MainActivity: tab switching by fragment tag, tab switching after recreation, late
 * backend answers after it is destroyed, the unread badge, the double back press, the verification
 * gate before publishing, and the user tab's figures and entries. Accounts, goods, chats and
 * payments are prepared through backend calls before the screen opens. The launcher serves as the
 * entry, so a stored token leads straight to the main screen. Each test uses its own phone number
 * so their accounts don't mix.
 */
package com.jalvotec.jypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.jalvotec.jypt.activity.CZActivity;
import com.jalvotec.jypt.activity.MainActivity;
import com.jalvotec.jypt.activity.MsgActivity;
import com.jalvotec.jypt.activity.MyBuyActivity;
import com.jalvotec.jypt.activity.MyReleaseActivity;
import com.jalvotec.jypt.activity.MyScActivity;
import com.jalvotec.jypt.activity.PostalActivity;
import com.jalvotec.jypt.activity.ReleaseGoodsActivity;
import com.jalvotec.jypt.activity.SettingActivity;
import com.jalvotec.jypt.activity.VerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The main screen (tabs, badge, back twice, publish gate) and the "mine" tab. */
public class MainScreenTest extends AppTestBase {

    /**
     * signIn stores a token, so the launcher forwards to MainActivity rather than the login
     * screen.
     */
    private MainActivity signedInMain(String phone) throws Exception {
        signIn(phone);
        return next(start(LauncherActivity.class), MainActivity.class);
    }

    /**
     * Clicking tab 5 first makes the user fragment the shown one, so its view can be searched.
     */
    private View userTab(MainActivity main) {
        click(main, R.id.main_tab_5);
        return main.getSupportFragmentManager().findFragmentByTag("user").getView();
    }

    @Test
    public void tabsSwitchFragments() throws Exception {
        MainActivity main = signedInMain("13912340002");
        int[] tabs = {R.id.main_tab_2, R.id.main_tab_4, R.id.main_tab_5, R.id.main_tab_1};
        String[] tags = {"goods", "tw", "user", "main"};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            for (String tag : tags) {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
                // A tag with no fragment yet counts as not visible. Only the clicked tab's
                // fragment may be visible, and the message names tab and tag when this fails.
                assertEquals(tags[i] + "/" + tag, tag.equals(tags[i]), f != null && f.isVisible());
            }
        }
    }

    @Test
    public void recreatedScreenStillSwitchesTabs() throws Exception {
        signIn("13912340008");
        // setup runs the full start-up. Clicking the user tab before recreate leaves a user
        // fragment to be restored with the new screen.
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        click(shown.get(), R.id.main_tab_5);
        MainActivity main = shown.recreate().get();
        click(main, R.id.main_tab_2);
        for (String tag : new String[]{"main", "user", "goods"}) {
            // After recreation all three fragments must be found again by tag and only the goods
            // one is visible, so restored fragments don't stay shown over the new tab.
            assertEquals(tag, tag.equals("goods"), main.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
        }
    }

    /** Answers that arrive after the main screen has closed are dropped. */
    @Test
    public void answersAfterClosingAreDropped() throws Exception {
        signIn("13912340009");
        synchronized (server) { // the backend answers once the screen is gone
            ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
            click(shown.get(), R.id.main_tab_4);
            shown.pause().stop().destroy();
        }
        // Gives the held-back answers 1.5 seconds to arrive. The test passes if handling them on
        // the destroyed screen throws nothing.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void unreadMessageShowsBadges() throws Exception {
        String seller = token("13912340003");
        String goods = call("v1.goods/addsell", "token", seller, "title", "旧相机", "category_id", "1").getJSONObject("data").getString("id");
        String buyer = token("13912340004");
        // The buyer opens a chat on the seller's goods and sends one message, leaving the seller
        // one unread.
        String chat = call("v1.transaction/open", "token", buyer, "goods_id", goods).getJSONObject("data").getString("chatid");
        call("v1.transaction/send", "token", buyer, "chatid", chat, "content", "还在吗");
        MainActivity main = signedInMain("13912340003");
        // That single message must show the main badge and a count of 1 on the user tab.
        waitFor(() -> main.tvRemind.getVisibility() == View.VISIBLE);
        TextView count = userTab(main).findViewById(R.id.tv_remind);
        waitFor(() -> count.isShown() && count.getText().toString().equals("1"));
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        MainActivity main = signedInMain("13912340005");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        // The first back press only shows the exit hint; a second press right after finishes the
        // screen.
        assertEquals(main.getString(R.string.main_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void publishAsksForVerificationFirst() throws Exception {
        MainActivity main = signedInMain("13912340006");
        ArrayList<View> found = new ArrayList<>();
        // The publish button is found by its content description.
        main.getWindow().getDecorView().findViewsWithText(found, "发布", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        // An unverified user gets a tip dialog whose confirm button closes it and opens
        // verification.
        tip.findViewById(R.id.btn_commit).performClick();
        assertFalse(tip.isShowing());
        next(main, VerActivity.class);
        // Once the user is verified at the backend, the same button opens the publish screen, but
        // only after the backend's answer, hence the wait.
        call("v1.user/authentication", "token", token("13912340006"), "name", "张三", "idcard", "11010119900101123X");
        found.get(0).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        next(main, ReleaseGoodsActivity.class);
    }

    @Test
    public void mineTabShowsProfileAndOpensEntries() throws Exception {
        String token = token("13912340007");
        call("v1.recharge/alipay", "token", token, "money", "10");
        server.markLastOrderPaid(token);
        call("v1.user/income", "token", token, "type", "1", "amount", "3", "account", "a@b.cn");
        MainActivity main = signedInMain("13912340007");
        View user = userTab(main);
        // Recharging 10 and then the income call of 3 are expected to show 7.00 and 3.00, with the
        // account still unverified.
        for (String shown : new String[]{"ID：100001", "昵称：用户0007", "7.00", "3.00", "未认证"}) {
            waitForText(main, shown);
        }
        int[] entries = {R.id.btn_setting, R.id.btn_cz, R.id.btn_postal, R.id.btn_msg, R.id.btn_my_release, R.id.btn_my_buy, R.id.btn_my_sc};
        Class<?>[] screens = {SettingActivity.class, CZActivity.class, PostalActivity.class, MsgActivity.class,
                MyReleaseActivity.class, MyBuyActivity.class, MyScActivity.class};
        for (int i = 0; i < entries.length; i++) {
            user.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click is matched to
            // its own screen.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}

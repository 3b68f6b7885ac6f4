/*
 * Checks the settings screen opened from the "mine" tab against the test backend. Each profile
 * edit goes through its dialog or picker and is confirmed both by reading the profile back from
 * the backend and by the screen's text. The second test walks through copying the service WeChat
 * id, clearing the cache, verification, the two agreements and sign-out, checking the clipboard,
 * toasts, started screens and the stored token.
 */
package com.jalvotec.jypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.gang.glib.utils.SharedUtils;
import com.jalvotec.jypt.activity.FWBDetailActivity;
import com.jalvotec.jypt.activity.SettingActivity;
import com.jalvotec.jypt.activity.VerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Settings from the "mine" tab: profile edits through their pickers, and the other actions. */
public class SettingTest extends GoodsTestBase {

    /** Nickname (empty refused), sex, birthday and head image reach the backend and show on the screen. */
    @Test
    public void editsProfile() throws Exception {
        String token = signIn("13800000001");
        SettingActivity s = fromMine(R.id.btn_setting, SettingActivity.class);
        // The backend numbers users as 100000 plus the user count, so the first user is 100001.
        // The nickname is 用户 plus the last four digits of the phone, and the default sex, 0, shows
        // as 保密.
        waitForText(s, "账号\n100001\n昵称\n用户0001\n性别\n保密");
        click(s, R.id.tv_nickname);
        View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) edit.findViewById(R.id.et_input)).setText("");
        tap(edit, "确定");
        waitForToast("请输入内容");
        ((EditText) edit.findViewById(R.id.et_input)).setText("小林");
        tap(edit, "确定");
        waitFor(() -> profile(token, "nickname").equals("小林"));
        click(s, R.id.tv_sex);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "男");
        // Choosing 男 stores sex 1 on the backend.
        waitFor(() -> profile(token, "sex").equals("1"));
        click(s, R.id.tv_bir);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so month 4 is May and the stored birthday reads
        // 1990-05-06.
        date.updateDate(1990, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> profile(token, "birthday").equals("1990-05-06"));
        click(s, R.id.ll_head);
        ShadowActivity sa = shadowOf(s);
        // The image picker is answered by hand: the intent the screen started gets RESULT_OK and
        // the file URI of a PNG, which must then reach the backend as the head image.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        waitFor(() -> profile(token, "headimg").startsWith("http://shop.example/uploads/"));
        waitForText(s, "昵称\n小林\n性别\n男\n生日\n1990-05-06");
    }

    /** Copy the service WeChat id, clear the cache, open verification and the agreements, sign out. */
    @Test
    public void otherActions() throws Exception {
        signIn("13800000001");
        SettingActivity s = fromMine(R.id.btn_setting, SettingActivity.class);
        // The service WeChat id shown here comes from the backend's seed data, through the user's
        // profile.
        waitForText(s, "未认证\n客服微信\njypt_kefu");
        click(s, R.id.tv_kfwx);
        ClipboardManager clipboard = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("jypt_kefu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        click(s, R.id.tv_clear_data);
        // The main looper is advanced by a second so that delayed work runs before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        click(s, R.id.tv_ver);
        next(s, VerActivity.class);
        click(s, R.id.btn_xieyi1);
        assertTrue(texts(next(s, FWBDetailActivity.class)).contains("用户协议"));
        click(s, R.id.btn_yinsi);
        assertTrue(texts(next(s, FWBDetailActivity.class)).contains("隐私政策"));
        click(s, R.id.btn_exit);
        assertEquals("", SharedUtils.getData(s, "token"));
        next(s, LauncherActivity.class);
        // Sign-out must close both the settings screen and the main screen, leaving the launcher
        // as the next screen.
        assertTrue(s.isFinishing() && main.isFinishing());
    }
}

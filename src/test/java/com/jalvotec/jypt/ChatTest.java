/*
 * Exercises the message list and chat screens against the backend. Two helpers support the tests:
 * one opens a conversation about a goods as a buyer, sends one message and returns the chat id,
 * and the other reads a user's unread count from the backend. Tests set up sellers and buyers
 * through the backend, sign one user into the app, drive the screens, and check both the shown
 * text and the backend's state.
 */
package com.jalvotec.jypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalvotec.jypt.activity.ChatActivity;
import com.jalvotec.jypt.activity.GoodsDetailActivity;
import com.jalvotec.jypt.activity.MainActivity;
import com.jalvotec.jypt.activity.MsgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Messages and chat. */
public class ChatTest extends GoodsTestBase {

    private String chat(String buyer, String goods, String text) throws Exception {
        // Opening the conversation returns the chat id that send needs.
        String id = back("v1.transaction/open", "token", buyer, "goods_id", goods).getJSONObject("data").getString("chatid");
        back("v1.transaction/send", "token", buyer, "chatid", id, "content", text);
        return id;
    }

    private int unread(String token) throws Exception {
        return back("v1.user/newMessage", "token", token).getJSONObject("data").getInt("messageNum");
    }

    /** Conversations with unread counts; one deleted, another opened, then shown read. */
    @Test
    public void messagesListDeleteAndOpen() throws Exception {
        String me = signIn("13900000001");
        String id = publish(me, "二手相机", "九成新", "category_id", "1");
        // Two buyers each leave one unread message for the seller, who is the signed-in user.
        chat(token("13900000002"), id, "还在吗");
        chat(token("13900000003"), id, "便宜点");
        MainActivity main = mainTab(R.id.main_tab_5);
        click(main, R.id.btn_msg);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MsgActivity> shown = Robolectric.buildActivity(MsgActivity.class, intent).setup();
        MsgActivity msg = shown.get();
        // The newest conversation is listed first, each with an unread count of 1 and a delete
        // button.
        waitForText(msg, "用户0003\n便宜点\n1\n删除\n用户0002\n还在吗\n1\n删除");
        row(root(msg), "便宜点").findViewById(R.id.btn_del).performClick();
        waitFor(() -> !texts(msg).contains("便宜点"));
        // The deleted conversation is also gone at the backend, not only from the list.
        assertFalse(back("v1.transaction/communication", "token", me).toString().contains("便宜点"));
        row(root(msg), "还在吗").findViewById(R.id.btn_item).performClick();
        // Pausing the list before the chat starts and resuming it afterwards mirrors leaving and
        // coming back to it.
        shown.pause();
        waitForText(next(msg, ChatActivity.class), "二手相机\n发送\n还在吗");
        shown.resume();
        // After the chat has been read, the reloaded row no longer shows its unread count.
        waitForText(msg, "用户0002\n还在吗\n删除");
    }

    /** A pull up after the first page failed (backend unreachable) lists the first page. */
    @Test
    public void loadMoreAfterFailedFirstPage() throws Exception {
        String me = signIn("13900000001");
        chat(token("13900000002"), publish(me, "二手相机", "九成新", "category_id", "1"), "还在吗");
        // The port is kept so that the restarted server matches the proxy properties set before
        // the test.
        int port = Integer.parseInt(System.getProperty("http.proxyPort"));
        server.stop();
        MsgActivity msg = start(MsgActivity.class);
        // The toast shows that the first load failed while the server was down.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        server.start(port);
        // A negative distance is a pull-up (load more), not a refresh.
        swipe(msg.findViewById(R.id.ptrl_list), -200);
        waitForText(msg, "还在吗");
    }

    private GoodsDetailActivity detail(String id) {
        GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("id", id)).setup().get();
        waitForText(detail, "护眼");
        // The caller checks what the contact click led to: either a started chat screen or a
        // toast.
        click(detail, R.id.btn_contact);
        return detail;
    }

    /** Contact opens the chat, all pages shown and read; an empty message is refused, one is sent. */
    @Test
    public void chatFromGoodsDetail() throws Exception {
        String seller = token("13900000001");
        String id = publish(seller, "台灯", "护眼", "category_id", "3");
        String me = signIn("13900000002"), chatId = chat(me, id, "还在吗");
        // Ten seller replies after the buyer's opening message give the buyer 10 unread messages.
        for (int i = 1; i <= 10; i++) {
            back("v1.transaction/send", "token", seller, "chatid", chatId, "content", "在的" + i);
        }
        assertEquals(10, unread(me));
        GoodsDetailActivity detail = detail(id);
        waitStart(detail);
        ChatActivity chat = next(detail, ChatActivity.class);
        // Only the last two messages are checked, and their adjacency in the text shows their
        // order.
        waitForText(chat, "在的9\n在的10");
        // Opening the chat marks all of its messages read at the backend.
        assertEquals(0, unread(me));
        click(chat, R.id.btn_send);
        // Sending with an empty input only shows a toast.
        waitForToast("请输入内容");
        ((EditText) chat.findViewById(R.id.et_content)).setText("多少钱");
        click(chat, R.id.btn_send);
        waitForText(chat, "在的10\n多少钱");
        assertTrue(back("v1.transaction/communication", "token", seller).toString().contains("多少钱"));
    }

    /** The seller can't open a chat about their own goods. */
    @Test
    public void ownGoodsRefusesChat() throws Exception {
        // The signed-in user is also the seller, so the contact click is refused.
        detail(publish(signIn("13900000001"), "台灯", "护眼", "category_id", "3"));
        waitForToast("不能和自己聊天");
    }
}

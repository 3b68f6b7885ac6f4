/*
 * Walks MyReleaseActivity's three pages for one user, starting from two published goods and one
 * draft created at the backend. Page 0 lists only the published ones, and taking one down moves it
 * to page 1. Manage mode then deletes the rest through select all, and page 2's draft opens in the
 * edit screen. Rows are found by the titles they show.
 */
package com.jalvotec.jypt;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.jalvotec.jypt.activity.EditGoodsActivity;
import com.jalvotec.jypt.activity.MyReleaseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Own goods by state, taking one down, manage mode with select all and delete, opening edit. */
public class MyReleaseTest extends MyGoodsTestBase {

    @Test
    public void myReleasesByStateTakeDownDeleteAndEdit() throws Exception {
        String token = signIn("13900000021");
        goods(token, "台灯", "0");
        goods(token, "书架", "0");
        goods(token, "草稿椅", "1");
        MyReleaseActivity mine = fromMine(R.id.btn_my_release, MyReleaseActivity.class);
        View open = page(mine, 0);
        // The draft must not appear among published goods.
        waitFor(() -> find(open, "书架") != null && find(open, "台灯") != null && find(open, "草稿椅") == null);
        row(open, "台灯").findViewById(R.id.btn_down).performClick();
        waitFor(() -> find(open, "台灯") == null);
        View down = page(mine, 1);
        waitFor(() -> find(down, "台灯") != null);
        // Goods that are already taken down show no take-down button.
        assertEquals(View.GONE, row(down, "台灯").findViewById(R.id.btn_down).getVisibility());

        page(mine, 0);
        tap(root(mine), "管理");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_bottom).getVisibility());
        // Deleting with nothing selected is refused with a toast, checked right after the click.
        click(mine, R.id.brn_del);
        assertEquals("请选择要删除的商品", ShadowToast.getTextOfLatestToast());
        // Select all picks the one remaining goods, so the delete empties page 0 and the backend's
        // published list.
        click(mine, R.id.btn_qx);
        click(mine, R.id.brn_del);
        waitFor(() -> find(open, "书架") == null);
        assertEquals(0, api("v1.user/releaseList", "token", token, "status", "0").getJSONArray("goods").length());
        tap(root(mine), "完成");
        assertEquals(View.GONE, mine.findViewById(R.id.ll_bottom).getVisibility());

        View drafts = page(mine, 2);
        waitFor(() -> find(drafts, "草稿椅") != null);
        row(drafts, "草稿椅").findViewById(R.id.btn_edit).performClick();
        EditText title = next(mine, EditGoodsActivity.class).findViewById(R.id.et_title);
        waitFor(() -> "草稿椅".equals(title.getText().toString()));
    }
}

/*
 * Tests ReleaseGoodsActivity: a verified user publishes goods with two picked images, leaving with
 * input saves a draft, missing input is reported in a fixed order, and picking more than nine
 * images keeps nine. The helpers verify the user at the backend and reach the screen through the
 * main screen's publish button. Other helpers open the type dialog and tap a category, fill in
 * title and description, and press release while reading the toast it shows.
 */
package com.jalvotec.jypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalvotec.jypt.activity.MainActivity;
import com.jalvotec.jypt.activity.MyReleaseActivity;
import com.jalvotec.jypt.activity.ReleaseGoodsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing goods with uploaded images, the draft on leaving, the input checks and the image limit. */
public class PublishTest extends MyGoodsTestBase {

    @Test
    public void verifiedUserPublishesGoodsWithImages() throws Exception {
        String token = signIn("13900000001");
        ReleaseGoodsActivity release = openAsVerified(token);
        choose(release, "商品", "数码");
        write(release, "旧相机", "九成新");
        pick(release, release.findViewById(R.id.image_list), 2);
        click(release, R.id.btn_release);
        waitForToast("发布成功");
        assertTrue(release.isFinishing());
        // Reads the newest published goods back, then its stored details.
        JSONObject goods = api("v1.user/releaseList", "token", token, "status", "0").getJSONArray("goods").getJSONObject(0);
        assertEquals("旧相机", goods.getString("title"));
        JSONObject held = api("v1.goods/view", "id", goods.getString("id")).getJSONObject("goods");
        // Choosing 商品 with the 数码 cell stores category 1, and both picked images are kept.
        assertEquals("1", held.getString("category_id"));
        assertEquals(2, held.getJSONArray("images").length());
    }

    @Test
    public void leavingWithInputSavesDraft() throws Exception {
        ReleaseGoodsActivity release = openAsVerified(signIn("13900000002"));
        write(release, "草稿相机", "未写完");
        pick(release, release.findViewById(R.id.image_list), 1);
        // The back key is consumed and shows a dialog whose confirm saves the draft. The draft
        // then shows on page 2 of MyReleaseActivity.
        assertTrue(release.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit).performClick();
        waitForToast("保存成功");
        View drafts = page(start(MyReleaseActivity.class), 2);
        waitFor(() -> find(drafts, "草稿相机") != null);
    }

    @Test
    public void releaseChecksInputInOrderAndKeepsNineImages() throws Exception {
        signIn("13900000003");
        // Opened directly, without the verification gate, since only the screen's own checks are
        // tested.
        ReleaseGoodsActivity release = start(ReleaseGoodsActivity.class);
        expect(release, "请选择发布类型");
        choose(release, "商品", null);
        expect(release, "请选择商品分类");
        // Switching the type to 摊位 changes the missing-category message to the stall one.
        choose(release, "摊位", null);
        expect(release, "请选择摊位分类");
        tap(release.findViewById(R.id.tw_list), "美食");
        expect(release, "请输入商品标题");
        write(release, "摊位", "");
        expect(release, "请输入商品描述");
        write(release, "摊位", "现做");
        expect(release, "请选择商品图片");
        RecyclerView grid = release.findViewById(R.id.image_list);
        // Ten picked images are cut to nine. At the limit the add tile, the adapter's footer,
        // disappears, and removing one image brings it back with the counter at 8/9.
        pick(release, grid, 10);
        TextView num = release.findViewById(R.id.num);
        assertEquals("上传图片（9/9）", num.getText().toString());
        assertEquals(0, ((BaseQuickAdapter) grid.getAdapter()).getFooterLayoutCount());
        grid.getChildAt(0).findViewById(R.id.iv_close).performClick();
        assertEquals("上传图片（8/9）", num.getText().toString());
        assertEquals(1, ((BaseQuickAdapter) grid.getAdapter()).getFooterLayoutCount());
    }

    private ReleaseGoodsActivity openAsVerified(String token) throws Exception {
        // Verifying first lets the publish button pass its gate.
        api("v1.user/authentication", "token", token, "name", "张三", "idcard", "11010119900101123X");
        MainActivity main = start(MainActivity.class);
        tapPublish(main);
        // The publish screen starts only after the backend answers, so the helper waits for the
        // start.
        waitStart(main);
        return next(main, ReleaseGoodsActivity.class);
    }

    private void choose(ReleaseGoodsActivity release, String type, String cell) {
        // The category list is filled from the backend, so the type dialog is opened only once the
        // list has an adapter.
        waitFor(() -> ((RecyclerView) release.findViewById(R.id.cate_list)).getAdapter() != null);
        click(release, R.id.btn_goods_type);
        // The type is tapped in the newest dialog's window.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
        if (cell != null) {
            tap(release.findViewById(R.id.cate_list), cell);
        }
    }

    private void write(ReleaseGoodsActivity release, String title, String text) {
        ((EditText) release.findViewById(R.id.et_title)).setText(title);
        ((EditText) release.findViewById(R.id.et_content)).setText(text);
    }

    /**
     * The toast is read right after the click, so these checks must complete without waiting for
     * the backend.
     */
    private void expect(ReleaseGoodsActivity release, String toast) {
        click(release, R.id.btn_release);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the browsing screens end to end against the backend. Goods are published through the
 * backend as one user, another user is signed into the app, and screens are started and read for
 * the expected texts. Each test covers one path: the goods tab's split between category goods and
 * stall listings, a stall tab's paging, going from the home feed to the goods detail and
 * collecting, and the collections list.
 */
package com.jalvotec.jypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvotec.jypt.activity.GoodsDetailActivity;
import com.jalvotec.jypt.activity.MainActivity;
import com.jalvotec.jypt.activity.MyScActivity;
import com.jalvotec.jypt.activity.SearchActivity;

import org.junit.Test;

/** The home feed (its city entry: CityTest), goods tab, stalls tab, goods detail and collections. */
public class BrowseTest extends GoodsTestBase {

    /** The goods tab lists goods with a category under 商品, stall listings under 摊位, and opens search. */
    @Test
    public void goodsTabSplitsGoodsAndStalls() throws Exception {
        // The seller only signs in at the backend, so the app stays signed in as the buyer who
        // signs in below.
        String seller = token("13900000001");
        publish(seller, "旧书", "", "category_id", "4");
        publish(seller, "烤红薯", "", "stall_id", "1");
        signIn("13900000002");
        MainActivity main = mainTab(R.id.main_tab_2);
        View fx = main.getSupportFragmentManager().findFragmentByTag("goods").getView();
        waitFor(() -> texts(page(fx, R.id.vp)).contains("旧书"));
        // Checked once the wait has passed: the goods page has loaded by then, and the stall
        // listing must not be on it.
        assertFalse(texts(page(fx, R.id.vp)).contains("烤红薯"));
        tap(fx, "摊位");
        waitFor(() -> texts(page(fx, R.id.vp)).contains("烤红薯"));
        assertFalse(texts(page(fx, R.id.vp)).contains("旧书"));
        click(main, R.id.btn_search);
        next(main, SearchActivity.class);
    }

    /** A tab per stall with its goods; load more appends page 2, then nothing; refresh reloads. */
    @Test
    public void stallsTabPagesItsGoods() throws Exception {
        String seller = token("13900000001");
        // Eleven goods go into stall 1, one more than the first page holds, as the counts below
        // show.
        for (int i = 1; i <= 11; i++) {
            publish(seller, "菜" + i, "", "stall_id", "1");
        }
        publish(seller, "手工包", "", "stall_id", "2");
        signIn("13900000002");
        MainActivity main = mainTab(R.id.main_tab_4);
        View tw = main.getSupportFragmentManager().findFragmentByTag("tw").getView();
        waitFor(() -> texts(tw).contains("美食\n手工\n二手\n农产品") && texts(page(tw, R.id.vp)).contains("菜11"));
        View list = page(tw, R.id.vp), ptrl = list.findViewById(R.id.ptrl_list);
        RecyclerView rv = list.findViewById(R.id.recycle_view);
        // Scrolls to the end so the following pull-up counts as a load more.
        rv.scrollBy(0, 100000);
        swipe(ptrl, -200);
        // Page 1 gave 10 rows and page 2 adds the 11th.
        waitFor(() -> rv.getAdapter().getItemCount() == 11);
        rv.scrollBy(0, 100000);
        // A second load more finds no page 3.
        swipe(ptrl, -200);
        // Published only now, so it can appear only through a refresh.
        publish(seller, "菜12", "", "stall_id", "1");
        rv.scrollBy(0, -100000);
        // A one-element array lets the lambda keep the highest item count it has seen.
        int[] most = {0};
        waitFor(() -> {
            most[0] = Math.max(most[0], rv.getAdapter().getItemCount());
            // Pulls down on every check until a refresh brings in 菜12.
            swipe(ptrl, 200);
            return texts(list).contains("菜12");
        });
        // The count never went above 11, so the empty page 3 added nothing; after the refresh only
        // the first 10 of the 12 goods are listed.
        assertEquals(11, most[0]);
        assertEquals(10, rv.getAdapter().getItemCount());
        tap(tw, "手工");
        waitFor(() -> texts(page(tw, R.id.vp)).contains("手工包"));
        // The other stall's tab lists its own goods and none of stall 1's.
        assertFalse(texts(page(tw, R.id.vp)).contains("菜"));
    }

    /** The home feed lists others' goods; a card opens one with text and seller; collect, un-collect. */
    @Test
    public void goodsDetailShowsGoodsAndCollects() throws Exception {
        publish(token("13900000001"), "二手相机", "九成新", "category_id", "1");
        String me = signIn("13900000002");
        MainActivity main = start(MainActivity.class);
        // The newline joins require the title and the seller name to be adjacent in screen order.
        waitForText(main, "二手相机\n用户0001");
        tap(root(main), "二手相机");
        GoodsDetailActivity detail = next(main, GoodsDetailActivity.class);
        waitForText(detail, "用户0001\n二手相机\n九成新");
        click(detail, R.id.btn_collect);
        waitForText(detail, "已收藏");
        // The backend's collection list confirms each toggle, not just the button text.
        assertTrue(back("v1.user/collectList", "token", me).toString().contains("二手相机"));
        click(detail, R.id.btn_collect);
        waitFor(() -> !texts(detail).contains("已收藏"));
        assertFalse(back("v1.user/collectList", "token", me).toString().contains("二手相机"));
    }

    /** A collected goods is listed under my collections and opens its detail. */
    @Test
    public void collectionsListAndOpenGoods() throws Exception {
        String id = publish(token("13900000001"), "台灯", "护眼", "category_id", "3");
        // The goods is collected through the backend directly, so only the list screen and its
        // link to the detail screen are tested.
        back("v1.goods/collect", "token", signIn("13900000002"), "id", id);
        MyScActivity sc = fromMine(R.id.btn_my_sc, MyScActivity.class);
        waitForText(sc, "台灯");
        tap(root(sc), "台灯");
        waitForText(next(sc, GoodsDetailActivity.class), "护眼");
    }
}

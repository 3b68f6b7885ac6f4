/*
 * Tests search from the goods tab against the test backend. One seller publishes goods and a stall
 * listing, and another user searches for them. Hot words are the keywords the backend has counted.
 * Search history is a '|'-terminated string stored under "history" through SharedUtils, and
 * results are split into a goods page and a stall page.
 */
package com.jalvotec.jypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.gang.glib.utils.SharedUtils;
import com.jalvotec.jypt.activity.MainActivity;
import com.jalvotec.jypt.activity.SearchActivity;
import com.jalvotec.jypt.activity.SearchResultActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Search from the goods tab. */
public class SearchTest extends GoodsTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Hot words and history show; a typed word lists matching goods and stall listings, and is kept and counted. */
    @Test
    public void searchShowsWordsAndMatchingGoods() throws Exception {
        String seller = token("13900000001");
        // The earphones and the stall listing both contain 耳机 and the lamp does not, so the lamp
        // must not show among the results.
        publish(seller, "蓝牙耳机", "降噪", "category_id", "1");
        publish(seller, "台灯", "护眼", "category_id", "3");
        publish(seller, "手作摊", "卖耳机套", "stall_id", "2");
        // The backend counts a non-empty keyword on the first page of goods_list, so this one
        // search makes 台灯 a hot word.
        back("v1.goods/goods_list", "keywords", "台灯");
        signIn("13900000002");
        SharedUtils.saveData(app, "history", "旧词|");
        MainActivity main = mainTab(R.id.main_tab_2);
        click(main, R.id.btn_search);
        SearchActivity search = next(main, SearchActivity.class);
        waitForText(search, "历史搜索\n旧词\n热门搜索\n台灯");
        ((EditText) search.findViewById(R.id.et_content)).setText("耳机");
        click(search, R.id.btn_ok);
        View result = root(next(search, SearchResultActivity.class));
        waitFor(() -> texts(page(result, R.id.vp)).contains("蓝牙耳机"));
        assertFalse(texts(page(result, R.id.vp)).contains("台灯"));
        tap(result, "摊位");
        // The stall page shows the listing and its owner's default nickname: 用户 plus the last four
        // digits of 13900000001, which gives 用户0001.
        waitFor(() -> texts(page(result, R.id.vp)).equals("手作摊\n用户0001\n"));
        // The new word is appended after the saved one, with its own '|' terminator.
        assertEquals("旧词|耳机|", SharedUtils.getData(app, "history"));
        // The app's own search was counted by the backend, so 耳机 is now a hot word.
        assertTrue(back("v1.goods/hotsearch").toString().contains("耳机"));
    }

    /** History shows the newest eight words; a tapped hot word is searched and kept in history only once. */
    @Test
    public void tappedHotWordSearchesIt() throws Exception {
        back("v1.goods/goods_list", "keywords", "台灯");
        // Nine words are saved with 台灯 last. The screen shows the newest eight in reverse order,
        // from 台灯 down to 二, so 一 is left out.
        SharedUtils.saveData(app, "history", "一|二|三|四|五|六|七|八|台灯|");
        SearchActivity search = start(SearchActivity.class);
        waitForText(search, "历史搜索\n台灯\n八\n七\n六\n五\n四\n三\n二\n热门搜索\n台灯");
        tap(search.findViewById(R.id.desc2), "台灯");
        assertTrue(texts(next(search, SearchResultActivity.class)).startsWith("台灯\n商品\n摊位"));
        // A word already in history is not added a second time, so the saved string is unchanged.
        assertEquals("一|二|三|四|五|六|七|八|台灯|", SharedUtils.getData(app, "history"));
    }
}

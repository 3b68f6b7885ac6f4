package com.jalvotec.jypt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvotec.jypt.activity.MainActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

/** Helpers for the own-goods screens: own goods at the backend, the publish button, pager pages, picking images. */
public abstract class MyGoodsTestBase extends GoodsTestBase {

    protected JSONObject api(String endpoint, String... fields) throws Exception {
        return back(endpoint, fields).getJSONObject("data");
    }

    protected String goods(String token, String title, String draft) throws Exception {
        return api("v1.goods/addsell", "token", token, "title", title, "content", "c", "category_id", "1", "draft", draft).getString("id");
    }

    /** Taps MainActivity's own publish button (FragmentUser's "my releases" shares its id). */
    protected void tapPublish(Activity main) {
        ViewGroup root = (ViewGroup) main.findViewById(R.id.fl_context).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.id.btn_my_release) {
                root.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the ViewPager's page i, after switching to it. */
    protected View page(Activity activity, int i) {
        ViewPager vp = activity.findViewById(R.id.vp);
        vp.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        return page(root(activity), R.id.vp);
    }

    /** Taps the add tile (last cell of the grid) and answers the picker with n new images. */
    protected void pick(Activity activity, RecyclerView grid, int n) throws Exception {
        ((ViewGroup) grid.getChildAt(grid.getChildCount() - 1)).getChildAt(0).performClick();
        ClipData clip = null;
        for (int i = 0; i < n; i++) {
            ClipData.Item item = new ClipData.Item(Uri.fromFile(png()));
            if (clip == null) {
                clip = new ClipData("images", new String[]{"image/png"}, item);
            } else {
                clip.addItem(item);
            }
        }
        Intent data = new Intent();
        data.setClipData(clip);
        ShadowActivity sa = shadowOf(activity);
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

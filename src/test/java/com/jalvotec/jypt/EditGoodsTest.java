/*
 * Checks that editing existing goods loads its stored title, description and image count, then
 * saves a new title and a reordered image list. Two images are uploaded straight to the backend
 * and attached to new goods, and the edit screen is opened with that goods id. The image grid is
 * then changed by picking, removing and dragging before saving. Finally the backend's stored goods
 * are read back to check the title and the image order.
 */
package com.jalvotec.jypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.jalvotec.jypt.activity.EditGoodsActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Editing own goods: loaded fields, a new title, images added, removed (a removed pick stays out) and dragged, saved in order. */
public class EditGoodsTest extends MyGoodsTestBase {

    @Test
    public void editSavesNewTitleAndImageOrder() throws Exception {
        String token = signIn("13900000031");
        JSONArray files = upload(token);
        String a = files.getJSONObject(0).getString("fileid");
        String b = files.getJSONObject(1).getString("fileid");
        String id = api("v1.goods/addsell", "token", token, "title", "旧标题", "content", "旧描述", "category_id", "1",
                "images", a + "," + b, "draft", "0").getString("id");
        // The id extra selects which goods the screen loads. The title is awaited because the
        // fields are filled only after the backend answers.
        EditGoodsActivity edit = Robolectric.buildActivity(EditGoodsActivity.class, new Intent().putExtra("id", id)).setup().get();
        EditText title = edit.findViewById(R.id.et_title);
        waitFor(() -> "旧标题".equals(title.getText().toString()));
        assertEquals("旧描述", ((EditText) edit.findViewById(R.id.et_content)).getText().toString());
        // Two stored images out of a limit of nine.
        assertEquals("上传图片（2/9）", ((TextView) edit.findViewById(R.id.num)).getText().toString());
        title.setText("新标题");
        RecyclerView grid = edit.findViewById(R.id.image_list);
        // The grid starts as a, b, add tile, and this pick makes it a, b, c. The new image c sits
        // at child 2 and is removed at once, so a removed pick must not reach the save.
        pick(edit, grid, 1);
        grid.getChildAt(2).findViewById(R.id.iv_close).performClick();
        // A second pick d gives a, b, d, and removing child 0 drops a, leaving b, d.
        pick(edit, grid, 1);
        grid.getChildAt(0).findViewById(R.id.iv_close).performClick();
        // Lets the removals settle so view holders for positions 0 and 1 exist before the drag
        // moves position 1 onto 0.
        shadowOf(Looper.getMainLooper()).idle();
        ((BaseItemDraggableAdapter) grid.getAdapter()).onItemDragMoving(grid.findViewHolderForAdapterPosition(1), grid.findViewHolderForAdapterPosition(0));
        click(edit, R.id.btn_release);
        waitFor(edit::isFinishing);
        JSONObject goods = api("v1.goods/view", "id", id).getJSONObject("goods");
        assertEquals("新标题", goods.getString("title"));
        JSONArray images = goods.getJSONArray("images");
        assertEquals(2, images.length());
        // The drag turns b, d into d, b. The first stored image is the new upload d, so it matches
        // neither a nor b, and b follows it.
        assertNotEquals(a, images.getJSONObject(0).getString("id"));
        assertNotEquals(b, images.getJSONObject(0).getString("id"));
        assertEquals(b, images.getJSONObject(1).getString("id"));
    }

    /**
     * Uploads two generated PNG files in one multipart form as images[0] and images[1], together
     * with the user's token. It returns the backend's file list, whose entries carry the fileid
     * values used above.
     */
    private JSONArray upload(String token) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token);
        for (int i = 0; i < 2; i++) {
            body.addFormDataPart("images[" + i + "]", "a.png", RequestBody.create(MediaType.parse("image/png"), png()));
        }
        Request request = new Request.Builder().url("http://shop.example/api/v1.goods/addsell_img").post(body.build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string())
                .getJSONObject("data").getJSONArray("filelist");
    }
}

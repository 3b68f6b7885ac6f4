package com.jalvotec.jypt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvotec.jypt.activity.MainActivity;

import org.json.JSONObject;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Goods and chats set up at the backend; lists and pages read and tapped by the texts they show. */
public abstract class GoodsTestBase extends AppTestBase {
    protected MainActivity main;

    protected JSONObject back(String api, String... kv) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return new JSONObject(server.call(api, map));
    }

    /** Publishes goods of the token's user with "category_id" or "stall_id" and returns its id. */
    protected String publish(String token, String title, String content, String key, String id) throws Exception {
        return back("v1.goods/addsell", "token", token, "title", title, "content", content, key, id)
                .getJSONObject("data").getString("id");
    }

    /** Reads a field of the user's profile at the backend. */
    protected String profile(String token, String key) {
        try {
            return back("v1.user/personal", "token", token).getJSONObject("data").getString(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens MainActivity's "user" tab (once) and clicks the given entry of FragmentUser. */
    protected <A extends Activity> A fromMine(int button, Class<A> type) {
        if (main == null) {
            main = mainTab(R.id.main_tab_5);
        }
        main.getSupportFragmentManager().findFragmentByTag("user").getView().findViewById(button).performClick();
        return next(main, type);
    }

    protected static File png() throws Exception {
        File file = File.createTempFile("pick", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    protected MainActivity mainTab(int tab) {
        MainActivity main = start(MainActivity.class);
        click(main, tab);
        return main;
    }

    /** Waits until the screen, after a backend answer, asks for the next one. */
    protected void waitStart(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    /** The view of the current page of the pager with the given id. */
    protected static View page(View root, int pager) {
        ViewPager vp = root.findViewById(pager);
        return ((FragmentPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem()).getView();
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** The list row holding the text, or the text's own view outside lists. */
    protected static View row(View root, String text) {
        View v = find(root, text);
        for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p.getParent() instanceof RecyclerView) {
                return p;
            }
        }
        return v;
    }

    /** Drags a finger dy pixels over the view (down: refresh at the top, up: load more at the end). */
    protected static void swipe(View v, int dy) {
        int y = dy > 0 ? 10 : v.getHeight() - 10;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, action == MotionEvent.ACTION_DOWN ? y : y + dy, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(View root, String text) {
        row(root, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

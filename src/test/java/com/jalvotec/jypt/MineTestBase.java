package com.jalvotec.jypt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvotec.jypt.activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/** Opens screens from the "mine" tab, clicks views by their text and reads the backend's profile. */
abstract class MineTestBase extends AppTestBase {
    protected MainActivity main;

    /** Opens MainActivity's "user" tab (once) and clicks the given entry of FragmentUser. */
    protected <A extends Activity> A fromMine(int button, Class<A> type) {
        if (main == null) {
            main = start(MainActivity.class);
            click(main, R.id.main_tab_5);
        }
        main.getSupportFragmentManager().findFragmentByTag("user").getView().findViewById(button).performClick();
        return next(main, type);
    }

    protected void clickText(View root, String text) {
        withText(root, text).performClick();
        waitFor(() -> true);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected String profile(String token, String key) {
        try {
            return new JSONObject(server.call("v1.user/personal", Collections.singletonMap("token", token)))
                    .getJSONObject("data").getString(key);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

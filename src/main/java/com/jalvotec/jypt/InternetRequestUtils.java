/*
 * Sends POST requests for the screens. Each public post method copies the caller's fields, adds
 * the saved token, and builds either a URL-encoded form or, when files go along, a multipart form;
 * send then queues the call on one shared OkHttp client. The reply is read as JSON on the network
 * thread, and its code picks the callback, which always runs on the main thread through a Handler.
 * A code of 1 counts as success and hands back the whole raw body; any other code, a parse failure
 * or a network failure goes to onErrors.
 */
package com.jalvotec.jypt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gang.glib.utils.SharedUtils;
import com.jalvotec.jypt.constant.MyApp;
import com.luck.picture.lib.entity.LocalMedia;
import com.orhanobut.logger.Logger;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts form fields (multipart when files go along) to the app's backend, with the saved token,
 * and answers on the main thread.
 */
public class InternetRequestUtils {

    /**
     * Callbacks for one request; both are posted to the main thread, so implementations may touch
     * views directly.
     */
    public interface ApiResult {
        /**
         * code is the server's code, or -1 when the call failed or the reply could not be read as
         * JSON; msg is then the server's msg or the exception message.
         */
        void onErrors(int code, String msg);

        /**
         * body is the full response text, not just its data object, so callers parse it
         * themselves.
         */
        void onSuccess(String body);
    }

    /**
     * Shared by every instance, so all requests use one connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Context context;

    public InternetRequestUtils(Context context) {
        // Keeps the application context rather than an activity, so a pending request does not
        // hold a screen; a null context falls back to the application object.
        this.context = context == null ? MyApp.getApplication() : context.getApplicationContext();
    }

    public void post(Map<String, String> params, String url, ApiResult result) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : withToken(params).entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        send(url, body.build(), result);
    }

    public void post(Map<String, String> params, List<LocalMedia> images, String url, ApiResult result) {
        Map<String, String> files = new HashMap<>();
        for (int i = 0; i < images.size(); i++) {
            LocalMedia m = images.get(i);
            // Takes the compressed file first, then the cropped one, then the original; part names
            // are indexed, so two images become images[0] and images[1].
            files.put("images[" + i + "]", m.isCompressed() ? m.getCompressPath() : m.isCut() ? m.getCutPath() : m.getPath());
        }
        post(params, files, url, result);
    }

    public void post(Map<String, String> params, Map<String, String> files, String url, ApiResult result) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : withToken(params).entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : files.entrySet()) {
            File file = new File(e.getValue());
            // Each file goes under its map key, with the file's own name as the part's filename
            // and a generic binary type.
            body.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        send(url, body.build(), result);
    }

    private Map<String, String> withToken(Map<String, String> params) {
        // Works on a copy, so the caller's map is not changed; the saved token replaces any token
        // key the caller put in.
        Map<String, String> all = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        all.put("token", SharedUtils.getData(context, "token"));
        return all;
    }

    private void send(String url, RequestBody body, final ApiResult result) {
        Logger.d(url);
        CLIENT.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(() -> result.onErrors(-1, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code;
                String msg;
                String text = "";
                try {
                    // The outcome comes only from the JSON code field; the HTTP status is not
                    // looked at, and a missing code reads as 0 and so ends in onErrors.
                    text = response.body().string();
                    JSONObject json = new JSONObject(text);
                    code = json.optInt("code");
                    msg = json.optString("msg");
                } catch (Exception e) {
                    code = -1;
                    msg = e.getMessage();
                } finally {
                    // Closes the response on every path, a failed parse included.
                    response.close();
                }
                final int c = code;
                final String m = msg;
                final String body = text;
                main.post(() -> {
                    if (c == 1) {
                        result.onSuccess(body);
                    } else {
                        result.onErrors(c, m);
                    }
                });
            }
        });
    }
}

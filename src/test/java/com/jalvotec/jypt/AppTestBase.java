/*
 * Base class for Robolectric tests. Before each test it starts a fresh backend server and routes
 * all of the app's HTTP and HTTPS traffic to it through JVM proxy properties. waitFor is the
 * central loop: it runs the main looper so backend answers reach the UI, and the text and toast
 * waits build on it. call talks to the backend directly as a client would, and token and signIn
 * are built on call. Screens are read through texts, which walks the view tree.
 */
package com.jalvotec.jypt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.gang.glib.utils.SharedUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Starts the backend stand-in for each test, points the app's hosts at it and drives screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Both proxy ports point at the local server, so requests to any host land there; the
        // trust store settings let HTTPS accept the server's certificate.
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tlsProxyPort()));
        System.setProperty("javax.net.ssl.trustStore", BackendServer.keyStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", BackendServer.KEY_PASS);
    }

    @After
    public void stopBackend() {
        server.stop();
        // The proxy settings are removed so they do not outlive the stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Runs the main looper until the condition holds, as answers arrive from the backend. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle runs every task queued on the main looper, so callbacks posted by finished
            // requests run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep lets background request threads make progress between looper
                // runs.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // The test fails once 10 seconds have passed without the condition holding.
        fail("condition not met in time");
    }

    protected void waitForText(Activity activity, String text) {
        waitFor(() -> texts(activity).contains(text));
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Calls the backend as a client would, e.g. to sign in or to set up another user's goods. */
    protected JSONObject call(String api, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Fields are given as name, value pairs; for example, a, 1, b, 2 gives a=1&b=2. An odd
        // count throws ArrayIndexOutOfBoundsException, and only the values are URL-encoded.
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        // The shop host is reached through the proxy properties, so this request goes to the local
        // server.
        HttpURLConnection c = (HttpURLConnection) new URL("http://shop.example/api/" + api).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes the whole body a single token. An empty body throws
        // NoSuchElementException, and an error status makes getInputStream throw IOException.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /** Signs a phone in at the backend and returns its token. */
    protected String token(String phone) throws Exception {
        call("v1.login/send_code", "phone", phone);
        // The login code is read from the server itself, right after send_code has created it.
        return call("v1.login", "phone", phone, "code", server.lastCode(phone))
                .getJSONObject("data").getString("token");
    }

    /** Signs a phone in and saves its token as LoginActivity does. */
    protected String signIn(String phone) throws Exception {
        String token = token(phone);
        SharedUtils.saveData(RuntimeEnvironment.getApplication(), "token", token);
        SharedUtils.saveData(RuntimeEnvironment.getApplication(), "phone", phone);
        return token;
    }

    protected <A extends Activity> A start(Class<A> type) {
        // setup runs create, start and resume, so the returned activity is already in the resumed
        // state.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts the screen that the given one asked for, and checks its class. */
    @SuppressWarnings("unchecked")
    protected <A extends Activity> A next(Activity from, Class<A> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or when a different activity was started.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idling afterwards runs any work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every shown text on the screen, one per line. */
    protected String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    public static void collect(View view, StringBuilder out) {
        // GONE and INVISIBLE views are skipped together with their whole subtree, so hidden text
        // is never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels are collected too; empty texts add no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in child order, which sets the line order that
            // multi-line waitForText checks depend on.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

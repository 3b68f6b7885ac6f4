/*
 * Drives InternetRequestUtils' post methods against the test backend and checks what reaches the
 * callback: the whole body on success, code and message on a backend error, and -1 when the answer
 * can't be used or the connection fails. The post helper turns each callback into a list, so one
 * entry means success and two mean an error. The last test shows the stored token and an attached
 * file reach the backend without being passed in.
 */
package com.jalvotec.jypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** InternetRequestUtils' rules: answers by code, failures, token and files sent. */
public class InternetRequestUtilsTest extends AppTestBase {

    /** Posts as the app does (null context, as FragmentTw may) and returns [body] or [code, msg]. */
    private List<Object> post(Map<String, String> params, Map<String, String> files, String path) {
        // Filled from the callback; waitFor polls until it holds something.
        List<Object> answer = new ArrayList<>();
        InternetRequestUtils.ApiResult result = new InternetRequestUtils.ApiResult() {
            @Override
            public void onErrors(int code, String msg) {
                answer.add(code);
                answer.add(msg);
            }

            @Override
            public void onSuccess(String body) {
                answer.add(body);
            }
        };
        String url = "http://shop.example/" + path;
        // Null files picks the form-only overload, otherwise the one that also sends files.
        if (files == null) {
            new InternetRequestUtils(null).post(params, url, result);
        } else {
            new InternetRequestUtils(null).post(params, files, url, result);
        }
        waitFor(() -> !answer.isEmpty());
        return answer;
    }

    @Test
    public void codeOneGivesWholeBodyOtherCodesGiveErrors() {
        Map<String, String> title = Map.of("title", "用户协议");
        // The success body must be exactly the text the backend returns, not a part parsed out of
        // it.
        assertEquals(List.of(server.call("v1.index/agreement", title)), post(title, null, "api/v1.index/agreement"));
        assertEquals(List.of(0, "协议不存在"), post(Map.of("title", "无"), null, "api/v1.index/agreement"));
        assertEquals(List.of(401, "请先登录"), post(null, null, "api/v1.user/personal"));
    }

    @Test
    public void badBodyAndFailedConnectionGiveErrors() {
        // Both an unusable answer from an unknown path and, after the server stops, a failed
        // connection report code -1.
        assertEquals(-1, post(null, null, "nothing").get(0));
        server.stop();
        assertEquals(-1, post(null, null, "api/v1.index/agreement").get(0));
    }

    @Test
    public void tokenAndFilesAreSent() throws Exception {
        signIn("13912340010");
        File head = File.createTempFile("head", ".png");
        head.deleteOnExit();
        Files.write(head.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3});
        // Only an empty parameter map is passed, so the token that signIn stored is added by the
        // utility itself. One entry means success.
        assertEquals(1, post(Map.of(), Map.of("headimg", head.getPath()), "api/v1.user/headimg").size());
        JSONObject me = new JSONObject((String) post(null, null, "api/v1.user/personal").get(0)).getJSONObject("data");
        assertEquals("100001", me.getString("username"));
        // The served head image must match the uploaded file byte for byte.
        try (InputStream in = new URL(me.getString("headimg")).openStream()) {
            assertArrayEquals(Files.readAllBytes(head.toPath()), in.readAllBytes());
        }
    }
}

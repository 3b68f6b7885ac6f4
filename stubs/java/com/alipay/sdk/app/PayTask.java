// Stand-in for the Alipay SDK's PayTask: billing is not rebuilt here, so a payment always comes back unpaid
// ("6001") unless a test's own call to setTestResultStatus sets another status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String testResultStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: the resultStatus payV2 answers with; null goes back to "6001". */
    public static void setTestResultStatus(String status) {
        testResultStatus = status;
    }

    /** Blocking, so callers run it off the main thread; answers {resultStatus, result, memo}. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status = testResultStatus == null ? "6001" : testResultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "支付成功" : "6001".equals(status) ? "用户取消，支付未完成" : "支付未完成");
        return result;
    }
}

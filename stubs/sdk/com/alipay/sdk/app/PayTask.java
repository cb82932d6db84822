// Stand-in for com.alipay.sdk.app.PayTask. Alipay's SDK (com.alipay.sdk:alipaysdk-android) is served,
// but payV2 pays through Alipay's own app or web pages and its service, which can't run here (the call
// would wait on them). Billing gets this plain stand-in with only the members the app calls.
// It answers unpaid (resultStatus 6001, cancelled). Only a test's own call to answerNext(...) changes the
// next answer; for "9000" it first tells the order string's notify_url that the trade succeeded, as
// Alipay's service tells the merchant's server.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    /** Test-only: the resultStatus of the next payV2 call ("9000" paid, "8000", "6001", "4000"). */
    public static synchronized void answerNext(String resultStatus) {
        nextStatus = resultStatus;
    }

    private static synchronized String takeStatus() {
        String status = nextStatus == null ? "6001" : nextStatus;
        nextStatus = null;
        return status;
    }

    /**
     * showPayLoading is ignored and the answer comes at once, with no Alipay page opened. On
     * success, result stays empty here, whereas Alipay's SDK returns the signed trade response.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = takeStatus();
        if (status.equals("9000") && !notifyPaid(orderInfo)) {
            status = "4000";
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", status.equals("6001") ? "用户中途取消" : status.equals("4000") ? "订单支付失败" : "");
        return result;
    }

    private static boolean notifyPaid(String orderInfo) {
        try {
            Map<String, String> params = new HashMap<>();
            for (String part : orderInfo.split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    params.put(part.substring(0, eq), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
                }
            }
            Matcher m = Pattern.compile("\"out_trade_no\"\\s*:\\s*\"([^\"]+)\"").matcher(params.get("biz_content"));
            if (params.get("notify_url") == null || !m.find()) return false;
            HttpURLConnection conn = (HttpURLConnection) new URL(params.get("notify_url")).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // This notify carries only these three fields and no sign, while Alipay's notify also
            // carries a sign and the trade details.
            byte[] body = ("trade_status=TRADE_SUCCESS&out_trade_no=" + URLEncoder.encode(m.group(1), "UTF-8")
                    + "&app_id=" + URLEncoder.encode(params.get("app_id"), "UTF-8")).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            boolean ok = conn.getResponseCode() == 200;
            conn.disconnect();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }
}

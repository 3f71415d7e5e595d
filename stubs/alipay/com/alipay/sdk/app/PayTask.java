// Stand-in for the alipay SDK's pay task (com.alipay.sdk.app.PayTask). The real SDK hands the order
// string to the alipay app and blocks until the user is done there; here the answer is made at once
// from the order string: an order without a trade number is refused ("4001", bad data format), any
// other is cancelled by the user ("6001") unless a test sets resultStatus (e.g. "9000" paid).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** What the alipay app answers for a well-formed order; only a test sets it. */
    public static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * The order string is either alipay's form (key=value pairs, the trade in biz_content) or the
     * JSON that the server stand-in hands out (payReqId, amount).
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String tradeNo = "";
        String amount = "";
        try {
            if (orderInfo != null && orderInfo.trim().startsWith("{")) {
                JSONObject order = new JSONObject(orderInfo);
                tradeNo = order.optString("payReqId");
                amount = order.optString("amount");
            } else if (orderInfo != null) {
                String biz = Uri.parse("alipay://pay?" + orderInfo).getQueryParameter("biz_content");
                JSONObject trade = new JSONObject(biz == null ? "{}" : biz);
                tradeNo = trade.optString("out_trade_no");
                amount = trade.optString("total_amount");
            }
        } catch (JSONException e) {
            tradeNo = "";
        }
        Map<String, String> answer = new HashMap<>();
        if (tradeNo.isEmpty()) {
            answer.put("resultStatus", "4001");
            answer.put("memo", "order info has no trade number");
            answer.put("result", "");
            return answer;
        }
        String status = resultStatus;
        answer.put("resultStatus", status);
        answer.put("memo", "9000".equals(status) ? "" : "6001".equals(status) ? "user cancelled" : "pay failed");
        String result = "";
        if ("9000".equals(status)) {
            try {
                result = new JSONObject().put("alipay_trade_app_pay_response", new JSONObject()
                        .put("code", "10000").put("out_trade_no", tradeNo).put("total_amount", amount)).toString();
            } catch (JSONException e) {
                result = "";
            }
        }
        answer.put("result", result);
        return answer;
    }
}

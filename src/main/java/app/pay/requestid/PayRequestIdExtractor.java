/*
 * Pulls the payRequestId field out of the JSON string carried in a WeChat pay response's extData,
 * logging each step and turning every failure into null.
 */
package app.pay.requestid;

import com.oplus.pay.basic.PayLogUtil;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;

import json.GsonHolder;

/**
 * 微信支付请求ID提取器
 * 用于从微信支付响应结果中提取payRequestId
 */
public class PayRequestIdExtractor {

    private static final String TAG = "PayRequestIdExtractor";

    /**
     * 从微信支付响应结果中提取payRequestId
     *
     * @param payResp 微信支付响应对象
     * @return 提取到的payRequestId，如果提取失败则返回null
     */
    public static String extractPayRequestId(PayResp payResp) {
        try {
            PayLogUtil.logDebugWithTag(TAG, "PayResp JSON: " + GsonHolder.INSTANCE.toJson(payResp));

            String extData = payResp.extData;

            if (extData == null || extData.isEmpty()) {
                PayLogUtil.logWarnWithTag(TAG, "extData is empty or null");
                return null;
            }

            PayLogUtil.logDebugWithTag(TAG, "extData: " + extData);

            // Throws JSONException when extData is not a JSON object; the catch below turns that
            // into null.
            JSONObject extDataJson = new JSONObject(extData);

            // optString gives an empty string, not null, when the key is missing, so only
            // emptiness is checked next.
            String payRequestId = extDataJson.optString("payRequestId");

            if (!payRequestId.isEmpty()) {
                PayLogUtil.logInfoWithTag(TAG, "Successfully extracted payRequestId: " + payRequestId);
                return payRequestId;
            } else {
                PayLogUtil.logWarnWithTag(TAG, "payRequestId is empty or null in extData");
                return null;
            }
        } catch (Exception e) {
            // The catch-all also covers a null payResp, which fails at the extData field access.
            PayLogUtil.logErrorWithTag(TAG, "Failed to extract payRequestId: " + e.getMessage());
            return null;
        }
    }
}

/*
 * Turns the QQ wallet pay request JSON into public string fields that callers read directly, and
 * toString renders all of them for logging. Parsing happens only in the constructor, which logs
 * errors instead of throwing, so callers may get a partly filled object.
 */
package com.oplus.pay.channel.cn.qq;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.oplus.pay.basic.PayLogUtil;

import org.json.JSONObject;

/**
 * 拉QQ钱包支付参数的封装
 *
 */
public class MqqRequestV2 {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Each stays null unless its JSON key is present; the keys are appid, partnerid, prepayid,
     * noncestr, timestamp, packageNm, sign, signType, qqSign and qqSignType.
     */
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timestamp;
    /**
     * Filled from the key packageNm, not packageName, which feeds the separate packageName field.
     */
    public String packageValue;
    public String sign;
    public String signType;
    public String qqSign;
    public String qqSignType;

    /**
     * Read from keys with the same names as the fields; null when the key is absent.
     */
    public String packageName;
    public String callbackScheme;
    public String extData;
    public String transaction;

    public MqqRequestV2(String requestJson) {
        try {
            // A malformed string throws here before any field is set, so every field stays null,
            // including signType, which then never gets its default.
            JSONObject json = new JSONObject(requestJson);
            PayLogUtil.logInfoWithTag("MqqRequestV2", "Parse request: " +  json.toString());
            if (json.has("appid")) {
                this.appId = json.getString("appid");
            }
            if (json.has("partnerid")) {
                this.partnerId = json.getString("partnerid");
            }
            if (json.has("prepayid")) {
                this.prepayId = json.getString("prepayid");
            }
            if (json.has("noncestr")) {
                this.nonceStr = json.getString("noncestr");
            }
            if (json.has("timestamp")) {
                this.timestamp = json.getString("timestamp");
            }
            if (json.has("packageNm")) {
                this.packageValue = json.getString("packageNm");
            }
            if (json.has("sign")) {
                this.sign = json.getString("sign");
            }
            // Only signType gets a default: {"appid":"1"} yields appId "1", signType "HMAC-SHA256"
            // and null for every other field.
            if (json.has("signType")) {
                this.signType = json.getString("signType");
            } else {
                this.signType = "HMAC-SHA256";
            }
            if (json.has("qqSign")) {
                this.qqSign = json.getString("qqSign");
            }
            if (json.has("qqSignType")) {
                this.qqSignType = json.getString("qqSignType");
            }
            if (json.has("packageName")) {
                this.packageName = json.getString("packageName");
            }
            if (json.has("callbackScheme")) {
                this.callbackScheme = json.getString("callbackScheme");
            }
            if (json.has("extData")) {
                this.extData = json.getString("extData");
            }
            if (json.has("transaction")) {
                this.transaction = json.getString("transaction");
            }
        }
        catch (Exception e) {
            // A failure is only logged: fields read before the failing key keep their values, and
            // the rest stay null.
            PayLogUtil.logErrorWithTag("MqqRequestV2", "Parse MqqRequestV2 error: " + e.getMessage());
        }
    }

    @Override
    public String toString() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 3218, new Class[0],
                String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // Null fields print as the text null, and the timestamp field is labelled timeStamp here.
        return "MqqRequestV2{" +
                "appId='" + appId + '\'' +
                ", partnerId='" + partnerId + '\'' +
                ", prepayId='" + prepayId + '\'' +
                ", nonceStr='" + nonceStr + '\'' +
                ", timeStamp='" + timestamp + '\'' +
                ", packageValue='" + packageValue + '\'' +
                ", sign='" + sign + '\'' +
                ", signType='" + signType + '\'' +
                ", qqSign='" + qqSign + '\'' +
                ", qqSignType='" + qqSignType + '\'' +
                ", packageName='" + packageName + '\'' +
                ", callbackScheme='" + callbackScheme + '\'' +
                ", extData='" + extData + '\'' +
                ", transaction='" + transaction + '\'' +
                '}';
    }
}

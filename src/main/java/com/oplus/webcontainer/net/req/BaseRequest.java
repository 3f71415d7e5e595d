/*
 * Common request fields. Each new request stamps the current time in milliseconds, draws a
 * full-range random int nonce (which may be negative), sets the app key and leaves sign null.
 */
package com.oplus.webcontainer.net.req;

import androidx.annotation.Keep;

import java.util.Random;

import annotations.FieldTagTwo;

@Keep
public class BaseRequest {
    /**
     * 请求时间戳
     */
    public Long timestamp;

    /**
     * 随机数
     */
    public int nonce;

    /**
     * 应用标识
     */
    public String appKey;

    /**
     * 签名
     */
    @FieldTagTwo
    public String sign;

    public BaseRequest() {
        this.timestamp = System.currentTimeMillis();
        this.nonce = new Random().nextInt();
        this.appKey = "YOUR_APP_KEY";
        this.sign = null;
    }
}

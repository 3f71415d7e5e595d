package com.jalrovik.webview.util;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import java.util.Map;

import netrequest.NetRequest;

public class WebRequestUtil {
    public static NetRequest<WebResourceResponse> getNetRequest(String url, Map<String, String> headers) {
        return new NetRequest<>(url, headers);
    }

    /** A cached answer may be used as is while its Cache-Control allows (max-age above 0, no no-cache). */
    public static boolean isHitCacheControl(WebResourceResponse response) {
        if (response == null || response.getResponseHeaders() == null) return false;
        String cc = response.getResponseHeaders().get("Cache-Control");
        return !TextUtils.isEmpty(cc) && !cc.contains("no-cache") && cc.matches(".*max-age=\\s*[1-9].*");
    }
}

package com.jalrovik.webview.offline.interceptor;

import android.webkit.WebResourceResponse;

import java.util.Map;

/** Holds the offline-package interceptor a host app sets; none is set unless it does. */
public class OfflineResProxy {
    public interface WebRequestInterceptor {
        WebResourceResponse interception(String htmlUrl, String url, Map<String, String> headers);
    }

    public static final OfflineResProxy INSTANCE = new OfflineResProxy();
    private WebRequestInterceptor webRequestInterceptor;

    public WebRequestInterceptor getWebRequestInterceptor() { return webRequestInterceptor; }

    public void setWebRequestInterceptor(WebRequestInterceptor interceptor) { webRequestInterceptor = interceptor; }
}

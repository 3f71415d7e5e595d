/*
 * Holds one intercepted WebView resource request as it passes through the interceptor chain. It
 * carries the URL being resolved, the URL of the page the WebView originally loaded, and the
 * platform request whose headers interceptors forward. WebRequestChain hands this object to each
 * interceptor through getRequest. NetworkCacheInterceptor reads the original page URL to decide
 * whether cached data takes priority.
 */
package com.jalrovik.webview.offline.interceptor;

import android.webkit.WebResourceRequest;

/**
 * <pre>
 *     desc   : 基础请求类
 * </pre>
 */

public class BaseWebRequest {

    /** 请求WebResourceRequest. */
    private WebResourceRequest resourceRequest;

    /** 请求链接. */
    private String url;

    /** webview原始请求. */
    private String webviewOrgUrl;

    public BaseWebRequest() {
    }

    public BaseWebRequest(String url, String webviewOrgUrl, WebResourceRequest resourceRequest) {
        this.url = url;
        this.webviewOrgUrl = webviewOrgUrl;
        this.resourceRequest = resourceRequest;
    }

    public WebResourceRequest getResourceRequest() {
        return resourceRequest;
    }

    public String getUrl() {
        return url;
    }

    public String getWebviewOrgUrl() {
        return webviewOrgUrl;
    }

    public void setResourceRequest(WebResourceRequest resourceRequest) {
        this.resourceRequest = resourceRequest;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebviewOrgUrl(String webviewOrgUrl) {
        this.webviewOrgUrl = webviewOrgUrl;
    }

}

/*
 * Result of WebRequestChain.process: the response from the interceptor that answered, labeled with
 * that interceptor's getSimpleName value so callers can tell which source served the request. Both
 * fields have setters. The no-argument constructor leaves both null.
 */
package com.jalrovik.webview.offline.interceptor;

import android.webkit.WebResourceResponse;

/**
 * <pre>
 *     desc   : 拦截器的返回结果
 * </pre>
 *

 */
public class WebResponse {
    private WebResourceResponse resourceResponse;
    private String responseName;

    public WebResponse() {
    }

    public WebResponse(String responseName, WebResourceResponse resourceResponse) {
        this.responseName = responseName;
        this.resourceResponse = resourceResponse;
    }

    public WebResourceResponse getResourceResponse() {
        return resourceResponse;
    }

    public String getResponseName() {
        return responseName;
    }

    public void setResourceResponse(WebResourceResponse resourceResponse) {
        this.resourceResponse = resourceResponse;
    }

    public void setResponseName(String responseName) {
        this.responseName = responseName;
    }
}

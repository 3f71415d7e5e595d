/*
 * Answers a request from a locally stored offline-package file. OfflineCache maps the request URL
 * to a file path, and FileResponseFactory wraps that file as a response. Unlike the other
 * interceptors, it needs only the URL, not the platform request. An empty path or a null file
 * response yields null, so later interceptors get their turn.
 */
package com.jalrovik.webview.offline.interceptor;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.jalrovik.webview.offline.OfflineCache;
import com.jalrovik.webview.offline.FileResponseFactory;

/**
 * <pre>
 *     desc   : 离线包逻辑
 * </pre>
 */
public class OfflineInterceptor implements IWebRequestInterceptor<BaseWebRequest> {
    private static final String TAG = "OfflineInterceptor";

    @Override
    public String getSimpleName() {
        return OfflineInterceptor.class.getSimpleName();
    }

    @Override
    public WebResourceResponse interception(IWebRequestInterceptor.Chain<BaseWebRequest> chain) {
        if (chain == null || chain.getRequest() == null) {
            return null;
        }
        // A null or empty path ends interception here with null.
        String cacheHtmlFilePath = OfflineCache.findCachedPath(chain.getRequest().getUrl());
        if (TextUtils.isEmpty(cacheHtmlFilePath)) {
            Log.d(WebRequestChain.TAG, "cacheHtmlFilePath is empty");
            return null;
        }
        WebResourceResponse fileResponse = FileResponseFactory.createFileResponse(cacheHtmlFilePath);
        if (fileResponse != null) {
            return fileResponse;
        }
        return null;
    }
}

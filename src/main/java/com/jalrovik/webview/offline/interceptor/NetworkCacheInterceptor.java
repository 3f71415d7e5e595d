/*
 * Serves a resource from the network engine's cache when the page prefers native cache or the
 * cached response passes the cache-control check. On such a hit it returns the cached data and
 * runs the same request again in the background through h5Cache. interception reads the cache
 * synchronously, then decides. Any miss returns null, so the chain continues with lower-priority
 * interceptors.
 */
package com.jalrovik.webview.offline.interceptor;

import android.util.Log;
import android.webkit.WebResourceResponse;

import concurrent.executor.BackgroundExecutor;

import com.jalrovik.webview.util.URLUtil;
import com.jalrovik.webview.util.WebRequestUtil;
import com.nearme.common.util.AppContextUtil;
import com.nearme.network.exception.BaseDALException;

import app.network.NetworkEngine;

import java.util.Map;

import se.NetRequest;

import vd.ServiceLocator;

/**
 * <pre>
 *     desc   : 处理一些对网络缓存的读取
 * </pre>
 *
 */
public class NetworkCacheInterceptor implements IWebRequestInterceptor<BaseWebRequest> {

    public static final String TAG = NetworkCacheInterceptor.class.getSimpleName();


    /**
     * Same background pattern as the built-in interceptor, except that it catches Throwable, so
     * errors as well as exceptions from the request are logged rather than raised on the executor
     * thread.
     */
    private void h5Cache(final String url, final Map<String, String> head) {

        final NetRequest netRequest = WebRequestUtil.getNetRequest(url, head);

        BackgroundExecutor.getExecutor().execute(() -> {
            try {

                NetworkEngine networkEngine =
                        (NetworkEngine) ServiceLocator.getInstance(AppContextUtil.getAppContext()).getService("netengine");
                networkEngine.executeSync(netRequest);

            } catch (Throwable e) {
                Log.w(TAG, "H5Cache request form net err:" + e.getLocalizedMessage());
            }
        });
    }

    @Override
    public String getSimpleName() {
        return NetworkCacheInterceptor.class.getSimpleName();
    }

    @Override
    public WebResourceResponse interception(Chain<BaseWebRequest> chain) {
        if (chain != null && chain.getRequest() != null && chain.getRequest().getResourceRequest() != null) {

            String url = chain.getRequest().getUrl();
            Map<String, String> head = chain.getRequest().getResourceRequest().getRequestHeaders();

            WebResourceResponse cacheResp = null;
            WebResourceResponse response = null;
            NetworkEngine networkEngine =
                    (NetworkEngine) ServiceLocator
                            .getInstance(AppContextUtil.getAppContext())
                            .getService("netengine");

            NetRequest<WebResourceResponse> netRequest = WebRequestUtil.getNetRequest(url, head);
            try {
                // A BaseDALException leaves cacheResp null and is only logged. Other exceptions
                // thrown here are not caught in this method.
                cacheResp = (WebResourceResponse) networkEngine.getCachedData(netRequest);

            } catch (BaseDALException e) {

                Log.w("OkWebViewClient", "getCacheWebResp:" + e.getMessage());
            }

            // Either condition is enough to allow the cache, and isHitCacheControl may receive
            // null. Example: a page flagged native-cache-priority with no cached entry logs a miss
            // and returns null. With the flag false and the cache-control check failing, even a
            // present cached response is ignored and null is returned.
            if (URLUtil.isNativeCachePriority(chain.getRequest().getWebviewOrgUrl()) ||
                    WebRequestUtil.isHitCacheControl(cacheResp)) {

                try {

                    // 本地缓存命中
                    if (cacheResp != null) {

                        Log.d("OkWebViewClient", "hit cache:" + url);

                        // 缓存命中时，向网络申请一个新的资源
                        h5Cache(url, head);
                        response = cacheResp;

                    } else {
                        Log.i("OkWebViewClient", "no hit cache:" + netRequest.getUrl());
                    }

                } catch (Exception e) {
                    Log.w("OkWebViewClient", "getCacheWebResp:" + e.getMessage());
                }
            }

            // Stays null unless the cache was allowed and a cached response existed.
            return response;

        }
        return null;
    }
}

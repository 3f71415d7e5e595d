/*
 * Serves a resource from OfflineResponseResolver when it has one for the request URL. On that hit
 * it also starts a background network request for the same URL with the page's original headers,
 * then returns the built-in response at once. The chain calls interception and treats a null
 * return as "not handled", so later interceptors run on a miss or when the request data is
 * incomplete.
 */
package com.jalrovik.webview.offline.interceptor;

import android.util.Log;
import android.webkit.WebResourceResponse;

import concurrent.executor.BackgroundExecutor;

import com.jalrovik.webview.offline.OfflineResponseResolver;
import com.jalrovik.webview.util.WebRequestUtil;
import com.nearme.common.util.AppContextUtil;

import app.network.NetworkEngine;

import java.util.Map;

import se.NetRequest;

import vd.ServiceLocator;

/**
 * <pre>
 *     desc   : 读取内置util资源
 * </pre>
 *
 */
public class BuildInUtilInterceptor implements IWebRequestInterceptor<BaseWebRequest> {
    private static final String TAG = BuildInUtilInterceptor.class.getSimpleName();


    /**
     * Builds the request on the calling thread, then runs it on the background executor and drops
     * whatever it returns. Exceptions are only logged, so a failed request never changes the
     * response the interceptor has already returned.
     */
    private void h5Cache(final String url, final Map<String, String> head) {

        final NetRequest netRequest = WebRequestUtil.getNetRequest(url, head);

        BackgroundExecutor.getExecutor().execute(() -> {
            try {

                NetworkEngine networkEngine =
                    (NetworkEngine) ServiceLocator.getInstance(AppContextUtil.getAppContext()).getService("netengine");
                networkEngine.executeSync(netRequest);

            } catch (Exception e) {
                Log.w(TAG, "H5Cache request form net err:" + e.getLocalizedMessage());
            }
        });
    }

    @Override
    public String getSimpleName() {
        return BuildInUtilInterceptor.class.getSimpleName();
    }

    @Override
    public WebResourceResponse interception(IWebRequestInterceptor.Chain<BaseWebRequest> chain) {

        // The platform request is required because its headers are forwarded. Without it the
        // method returns null and the chain moves on.
        if (chain != null && chain.getRequest() != null && chain.getRequest().getResourceRequest() != null) {

            String url = chain.getRequest().getUrl();
            Map<String, String> head = chain.getRequest().getResourceRequest().getRequestHeaders();

            WebResourceResponse buildInUtil = OfflineResponseResolver.getOfflineResponse(url);
            if (buildInUtil != null) {

                // The background request is started only on a hit, just before the built-in
                // response is returned.
                h5Cache(url, head);
                return buildInUtil;
            }
        }
        return null;
    }

}

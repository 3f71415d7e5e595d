/*
 * Loads a resource synchronously from the network on the calling thread, using the URL and request
 * headers of the chain's current request. It returns null when the request or its platform request
 * is missing, or when the network call throws. In either case the chain goes on to any later
 * interceptors.
 */
package com.jalrovik.webview.offline.interceptor;

import android.util.Log;
import android.webkit.WebResourceResponse;

import com.jalrovik.webview.util.WebRequestUtil;
import com.nearme.common.util.AppContextUtil;

import app.network.NetworkEngine;

import java.util.Map;

import se.NetRequest;

import vd.ServiceLocator;

/**
 * <pre>
 *     desc   : 处理资源是否需要从网络加载
 * </pre>
 *
 */

public class NetWorkInterceptor implements IWebRequestInterceptor<BaseWebRequest> {

    public static final String TAG = NetWorkInterceptor.class.getSimpleName();


    @Override
    public String getSimpleName() {
        return NetWorkInterceptor.class.getSimpleName();
    }

    @Override
    public WebResourceResponse interception(IWebRequestInterceptor.Chain<BaseWebRequest> chain) {

        if (chain != null && chain.getRequest() != null && chain.getRequest().getResourceRequest() != null) {

            String url = chain.getRequest().getUrl();
            Map<String, String> head = chain.getRequest().getResourceRequest().getRequestHeaders();

            NetworkEngine networkEngine =
                (NetworkEngine) ServiceLocator.getInstance(AppContextUtil.getAppContext())
                .getService("netengine");

            NetRequest<WebResourceResponse> netRequest = WebRequestUtil.getNetRequest(url, head);

            try {
                // Blocks until the network engine returns. Its result, which may itself be null,
                // becomes this interceptor's answer.
                return networkEngine.executeSync(netRequest);
            } catch (Exception e) {
                Log.w(TAG, "getNetWebResp:" + e.getMessage());
                return null;

            }
        }
        return null;
    }

}

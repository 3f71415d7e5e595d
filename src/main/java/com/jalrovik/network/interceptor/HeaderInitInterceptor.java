/*
 * Adds the shared headers from HeaderUtils to each non-null request before it is sent, unless the
 * request opts out with a headerType header. The opt-out check runs in preIntercept.
 */
package com.jalrovik.network.interceptor;

import com.jalrovik.network.utils.HeaderUtils;
import com.nearme.network.internal.NetworkResponse;

import java.util.Map;

import oe.NetworkRequest;
import oe.RequestInterceptor;

/**
 * @Description 提交公共参数
 */
public class HeaderInitInterceptor implements RequestInterceptor {
    public static final String TAG = "NetLog";
    public static final String KEY_HEADER_TYPE = "headerType";
    public static final String KEY_OWT = "owt";
    public static final String HEADER_NOT_ADD_NATIVE_HEADER = "1";
    public static final String HEADER_ADD_NATIVE_HEADER = "0";

    private void initHeader(NetworkRequest request) {
        // A headerType of 1, compared ignoring case, skips the shared headers. The marker is
        // removed first so it is not sent with the request. A null header map skips this check, so
        // that request gets the shared headers.
        if (request.getRequestHeader() != null && HEADER_NOT_ADD_NATIVE_HEADER.equalsIgnoreCase(request.getRequestHeader().get(KEY_HEADER_TYPE))) {
            //此处headerType需要清空
            request.getRequestHeader().remove(KEY_HEADER_TYPE);
            //如果外面主动传递了headerType,且值是1,我们默认认为不添加我们统一的header了
            return;
        }

        // Whatever HeaderUtils builds from this request is merged into its headers through
        // addHeaders.
        request.addHeaders(HeaderUtils.initHeader(request));
    }

    @Override
    public void preIntercept(NetworkRequest request) {
        if (request != null) {
            initHeader(request);
        }
    }

    @Override
    public void afterIntercept(NetworkRequest request, NetworkResponse response, Exception e) {
        if (response != null) {
            Map<String, String> responseHeader = response.headers;
        }
    }

    @Override
    public boolean apply(NetworkRequest request) {
        // Accepts every request without inspecting it.
        return true;
    }
}

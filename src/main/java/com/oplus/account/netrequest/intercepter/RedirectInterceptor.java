/*
 * Handles a business-level 301 carried inside an HTTP 200 response body. The request is sent, and
 * the body is parsed by the base class's preParseResponse into a CommonResponse with ErrorData. If
 * that code is 301 and both domainConfigMap and redirectUrl are present, they go to
 * HostConfigManager.updateHostConfig and the same request is sent again. Any other outcome,
 * including a parse failure, returns the first response.
 */
package com.oplus.account.netrequest.intercepter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.account.netrequest.bean.CommonResponse;
import com.oplus.account.netrequest.bean.ErrorData;

import java.io.IOException;
import java.util.Map;

import acutils.AcLogger;
import hostconfig.HostConfigManager;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RedirectInterceptor extends BaseAcInterceptor {
    private Context context;

    public RedirectInterceptor(Context context) {
        this.context = context;
        new Gson();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (isIgnoreIntercept(request)) {
            AcLogger.info("AcIntercept.Code301", "ignore intercept!");
            return chain.proceed(request);
        }
        Response response = chain.proceed(request);
        String fallback = "";
        // Only HTTP 200 responses are inspected; other codes and a null response pass straight
        // through.
        if (response == null || 200 != response.code) {
            AcLogger.info("AcIntercept.Code301", new StringBuilder().append("response null or code: ").append(response != null ? Integer.valueOf(response.code) : fallback).append(" return response!").toString());
            return response;
        }
        CommonResponse<Object, ErrorData> commonResponse = null;
        try {
            commonResponse = preParseResponse(response, new TypeToken<CommonResponse<Object, ErrorData>>() {
            }.getType());
        } catch (Exception e) {
            AcLogger.info("AcIntercept.Code301", "parse CommonResponse in 301 error:" + e.getMessage());
        }
        if (commonResponse == null || commonResponse.responseData == null || commonResponse.responseData.data == null || 301 != commonResponse.code) {
            AcLogger.info("AcIntercept.Code301", new StringBuilder().append("response or error, errorData null return response! ").append(commonResponse != null ? Integer.valueOf(commonResponse.code) : fallback).toString());
            return response;
        }
        // Business code 301: update the host config with the redirect url and domain map, then retry.
        ErrorData errorData = (ErrorData) commonResponse.responseData.data;
        if (errorData == null) {
            AcLogger.info("AcIntercept.Code301", "errorData parse failed return response: " + commonResponse.responseData.data);
        } else {
            Map<String, String> map = errorData.domainConfigMap;
            // Both domainConfigMap and redirectUrl must be non-empty; if either is missing, the
            // original response is kept.
            if (map == null || map.isEmpty()) {
                AcLogger.info("AcIntercept.Code301", "domainConfigMap null or empty return response!");
            } else if (TextUtils.isEmpty(errorData.redirectUrl)) {
                AcLogger.info("AcIntercept.Code301", "errorData301 empty return response!");
            } else {
                // Built with the same expression HostConfigInterceptor uses for the URL it passes
                // to fetchHostConfig.
                String originUrl = request.url.s() + request.url.i();
                AcLogger.info("AcIntercept.Code301", "redirect request go to update url by originUrl:" + originUrl);
                HostConfigManager manager = HostConfigManager.getInstance();
                manager.updateHostConfig(this.context, originUrl, errorData.redirectUrl, errorData.domainConfigMap);
                // The original request goes down the chain once more and its response is returned
                // as is. This call does no further 301 check, so there is at most one retry per
                // intercept.
                return chain.proceed(request);
            }
        }
        return response;
    }
}

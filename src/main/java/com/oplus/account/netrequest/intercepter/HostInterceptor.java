/*
 * For each request not opted out through @NoIntercept, it records a base URL, built from two parts
 * of the request URL, with HostConfigManager. When the manager then reports a non-empty global
 * domain, it rebuilds the URL with three values taken from that domain and sends the result.
 * Otherwise the request goes out unchanged.
 */
package com.oplus.account.netrequest.intercepter;

import android.text.TextUtils;

import java.io.IOException;

import acutils.AcLogger;
import hostconfig.HostConfigManager;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * interceptor for host
 */
public class HostInterceptor extends BaseAcInterceptor {
    private static final String TAG = "AcIntercept.Host";

    public HostInterceptor() {
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        //skip
        if (isIgnoreIntercept(request)) {
            AcLogger.debug(TAG, "ignore intercept!");
            return chain.proceed(request);
        }

        String baseUrl = request.url().s() + request.url().i();
        // Runs before the domain check, so the base URL is recorded even when no rewrite follows.
        HostConfigManager.getInstance().updateBaseUrl(baseUrl);

        String globalDomain = HostConfigManager.getInstance().getGlobalDomain();
        if (TextUtils.isEmpty(globalDomain)) {
            AcLogger.debug(TAG, "ignore intercept: global domain empty!");
            return chain.proceed(request);
        } else {
            AcLogger.debug(TAG, "change host to : " + globalDomain);

            // Starting from request.newBuilder() keeps the method, headers and body of the
            // original request; only the URL is replaced.
            Request.Builder builder = request.newBuilder();
            HttpUrl originUrl = request.url();
            HttpUrl globalUrlInfo = HttpUrl.m(globalDomain);

            HttpUrl newHttpUrl = originUrl.newBuilder()
                    .q(globalUrlInfo.s())
                    .g(globalUrlInfo.i())
                    .m(globalUrlInfo.o())
                    .build();

            return chain.proceed(builder.url(newHttpUrl).build());
        }
    }
}

/*
 * Acts as an OkHttp interceptor that, outside the China build, replaces each request's host
 * according to its countryCode header. The region is read from the FLAVOR_REGION metadata once and
 * cached. In the China build, or when no provider answers at the oversea router path, the request
 * passes on unchanged; otherwise, a missing or blank countryCode fails the call with an
 * IOException.
 */
package com.oplus.pay.net.interceptors

import app.appinfo.AppInfo
import app.router.base.NetworkProviderBase
import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * 非国区时按 header 中的 countryCode 替换请求的 host
 */
class HostInterceptor : Interceptor {

    private fun isChina() = chinaLazy

    private val chinaLazy by lazy {
        "China" == AppInfo.helper.getMetaDataString(AppContext.getRequiredContext(), "FLAVOR_REGION")
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        if (isChina()) {
            return chain.proceed(oldRequest)
        }
        val provider = ARouter.getInstance().build("/NetRouterOversea/provider").navigation() as NetworkProviderBase?
            ?: return chain.proceed(oldRequest)

        // isBlank covers the empty case too, so a value made only of spaces is rejected like a
        // missing header.
        val headerCountry = oldRequest.headers["countryCode"]
        if (headerCountry.isNullOrEmpty() || headerCountry.isBlank()) {
            PayLogUtil.d("header countryCode not set")
            throw IOException("header countryCode not set")
        }
        val customHeader = provider.getCustomHeader(headerCountry)

        // Rebuild the request with the new host
        val newUrl = oldRequest.url.newBuilder()
            .host(customHeader)
            .build()
        val newRequest = oldRequest.newBuilder()
            .url(newUrl)
            .build()
        PayLogUtil.d("HostInterceptor country $headerCountry new url ${newRequest.url}")
        return chain.proceed(newRequest)
    }
}

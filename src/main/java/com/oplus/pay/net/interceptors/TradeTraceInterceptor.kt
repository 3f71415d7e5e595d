/*
 * Adds every header from HeaderHelper to each request, plus a tradeTraceContext header taken from
 * the trace helper or built from the current trade trace id, and then passes the request on.
 */
package com.oplus.pay.net.interceptors

import android.text.TextUtils
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject
import up.TradeTraceIdHelper

/**
 * 添加公共 header，并构建 tradeTraceContext 字段放入到 header 中
 */
class TradeTraceInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val oldRequest = chain.request()
        val newRequest = oldRequest.newBuilder()
            .apply {
                // addHeader appends rather than replaces, so a header the request already carries
                // under the same name is sent twice.
                for ((key, value) in HeaderHelper.getHeaders()) {
                    this.addHeader(key, value)
                }
            }
            .apply {
                // Any failure in the trace helper is swallowed, so the request is sent without
                // tradeTraceContext instead of failing. return@apply leaves only this block.
                runCatching {
                    val tradeTraceId = TradeTraceIdHelper.getTradeTraceId()
                    val tradeTraceContext = TradeTraceIdHelper.getTradeTraceContext(tradeTraceId)

                    // 优先使用已有的 tradeTraceContext
                    if (!tradeTraceContext.isNullOrEmpty()) {
                        this.addHeader("tradeTraceContext", tradeTraceContext)
                        return@apply
                    }

                    // 没有就用 tradeTraceId 构建
                    if (!TextUtils.isEmpty(tradeTraceId)) {
                        // For example, the id "abc" gives the header value {"tradeTraceId":"abc"};
                        // an empty id adds no header.
                        val header = JSONObject()
                        header.put("tradeTraceId", tradeTraceId)
                        this.addHeader("tradeTraceContext", header.toString())
                    }
                }
            }
            .build()
        return chain.proceed(newRequest)
    }
}

/*
 * Logs the method and URL before passing the request on, then the code, the URL and the
 * milliseconds between the two clock reads. The response is returned as it came.
 */
package com.oplus.pay.net.interceptors

import com.oplus.pay.basic.PayLogUtil
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Debug builds and debug tools: logs each call, its answer code and time.
 */
class DebugNetworkInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val begin = System.currentTimeMillis()
        PayLogUtil.logDebugWithTag(TAG, "--> ${request.method} ${request.url}")
        // If proceed throws, the exception passes straight through and no answer line is logged.
        val response = chain.proceed(request)
        PayLogUtil.logDebugWithTag(TAG, "<-- ${response.code} ${request.url} ${System.currentTimeMillis() - begin}ms")
        return response
    }

    companion object {
        private const val TAG = "DebugNetworkInterceptor"
    }
}

/*
 * Reports every HTTP call through this OkHttp chain to an analytics provider found through
 * ARouter. intercept copies the request body and sends a request event, then proceeds and reads
 * the whole response body into a string. It times the call and sends a response event with status
 * and TLS details, plus the business code and message for HTTP 200. Both reports sit in catch-all
 * blocks, so a reporting failure never stops the call.
 */
package com.oplus.pay.net.interceptors

import com.alibaba.android.arouter.launcher.ARouter
import com.oplus.pay.basic.PayLogUtil
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.json.JSONObject
import app.router.base.AnalyticsProvider
import up.TradeTraceIdHelper

class StatisticsInterceptor : Interceptor {

    /**
     * Adds "traceId" only when a trade trace id is set, so events without one simply lack the key.
     */
    private fun addTraceId(map: HashMap<String, String>) {
        val traceId = TradeTraceIdHelper.getTradeTraceId()
        if (!traceId.isNullOrEmpty()) {
            map["traceId"] = traceId
        }
    }

    private fun reportRequest(tag: String, map: HashMap<String, String>) {
        // The provider is looked up again for each event; when navigation returns null the event
        // is dropped silently.
        val service = ARouter.getInstance().build("/NetRouterStatistics/provider").navigation()
        if (service != null) {
            (service as AnalyticsProvider).reportEvent(tag, map)
        }
    }

    /**
     * Responses go through reportError whatever their HTTP status, unlike requests, which use
     * reportEvent.
     */
    private fun reportResponse(tag: String, map: HashMap<String, String>) {
        val service = ARouter.getInstance().build("/NetRouterStatistics/provider").navigation()
        if (service != null) {
            (service as AnalyticsProvider).reportError(tag, map)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The countryCode header is both the event tag and the country_code field; when it is
        // absent, both become empty strings.
        val tag = request.headers["countryCode"]
        var requestString: String? = null
        try {
            val buffer = Buffer()
            // Writing the body into a separate Buffer leaves the request itself intact for
            // proceed; a request without a body yields an empty string.
            request.body?.writeTo(buffer)
            requestString = buffer.readUtf8()
            val requestMap = HashMap<String, String>()
            addTraceId(requestMap)
            requestMap["url"] = request.url.toString()
            requestMap["requestBody"] = requestString
            requestMap["country_code"] = tag ?: ""
            reportRequest(tag ?: "", requestMap)
        } catch (e: Exception) {
        }

        val timeBegin = System.currentTimeMillis()
        PayLogUtil.logErrorWithTag("StatisticsInterceptor", "begin url= ${request.url}")
        // This call is outside any try, so network errors from proceed reach the caller unchanged
        // and no response event is sent.
        val responseOld = chain.proceed(request)
        val bodyString = responseOld.body?.string()
        // A non-positive difference, as when the system clock moves back, is reported as 0.
        val costTime = if (System.currentTimeMillis() - timeBegin > 0) {
            System.currentTimeMillis() - timeBegin
        } else {
            0
        }
        // Without a handshake, as on plain HTTP, both values become the string "null".
        val tls = responseOld.handshake?.tlsVersion.toString()
        val cipherSuite = responseOld.handshake?.cipherSuite.toString()
        PayLogUtil.logErrorWithTag("StatisticsInterceptor", "end url= ${request.url} cost $costTime")

        try {
            val responseMap = HashMap<String, String>()
            addTraceId(responseMap)
            responseMap["url"] = request.url.toString()
            responseMap["msg"] = bodyString ?: ""
            responseMap["requestBody"] = requestString ?: ""
            responseMap["costTime"] = costTime.toString()
            responseMap["tlsVersion"] = tls
            responseMap["cipherSuite"] = cipherSuite
            responseMap["res_code"] = responseOld.code.toString()
            if (responseOld.code == 200) {
                // Only a 200 body is parsed; a null or non-JSON body throws here, and the catch
                // drops the whole response report.
                val bizJson = JSONObject(bodyString!!)
                val bizCode = bizJson.optString("code")
                val resMsg = bizJson.optString("message")
                responseMap["buss_code"] = bizCode ?: ""
                responseMap["bus_msg"] = resMsg ?: ""
            } else {
                responseMap["res_msg"] = responseOld.message
            }
            responseMap["country_code"] = tag ?: ""
            reportResponse(tag ?: "", responseMap)
        } catch (e: Exception) {
        }
        // The original body has been consumed above, so hand back a fresh copy of it
        val responseNew = responseOld.newBuilder().body(
            ResponseBody.create(
                responseOld.body?.contentType(), bodyString ?: ""
            )
        ).build()
        return responseNew
    }
}

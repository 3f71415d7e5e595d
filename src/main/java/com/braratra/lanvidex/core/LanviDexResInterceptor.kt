/*
 * Answers a WebView resource request from the offline package cache. A cache miss or empty path
 * returns null so the request goes to the network. Otherwise the file is wrapped in a timed stream
 * and served as a 200 response with the record's MIME type and headers, and the outcome is
 * reported.
 */
package com.braratra.lanvidex.core

import android.text.TextUtils
import android.webkit.WebResourceResponse
import hub.AnalyticsHub
import java.io.File
import lanvidex.LanviDexReporter

class LanviDexResInterceptor {
    fun interceptRequest(appId: String, url: String): WebResourceResponse? {
        val resourceCache = LanviDexCacheManager.instance.getResourceCache(appId, url) ?: return null
        if (TextUtils.isEmpty(resourceCache.path)) {
            AnalyticsHub.logger.e(
                TAG,
                "getWebResponse, file not found! resource path is null! url:$url"
            )
            return null
        }
        val targetFile: File?
        return try {
            targetFile = resourceCache.path?.let { File(it) }
            // FileInputStream fails here when the file is missing, and the catch turns that into a
            // null answer reported with code 1.
            val stream = LanviDexResInputStream(targetFile, url)
            val webResponse = WebResourceResponse(resourceCache.type, "UTF-8", stream)
            webResponse.setStatusCodeAndReasonPhrase(200, "success")
            webResponse.responseHeaders = resourceCache.headers
            // Code 0 marks success, and a missing pkgId is reported as 0.
            LanviDexReporter.reportInterceptResult(
                url,
                resourceCache.pkgId ?: 0,
                0,
                "success"
            )
            AnalyticsHub.logger.i(
                TAG,
                "getWebResponse, intercept success! url:$url"
            )
            webResponse
        } catch (e: Exception) {
            LanviDexReporter.reportInterceptResult(
                url,
                resourceCache.pkgId ?: 0,
                1,
                e.toString()
            )
            AnalyticsHub.logger.w(
                TAG,
                "getWebResponse, preloadResInterceptorFailed url is $url, error is ${e.message}"
            )
            null
        }
    }

    companion object {
        private const val TAG = "LanviDexResInterceptor"
    }
}

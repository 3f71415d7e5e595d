/*
 * Sends monitoring content to an endpoint chosen by country, as a fire-and-forget POST. upload
 * rejects a null or empty country code or content, wraps the content in a JSON object's data
 * array, picks one of three endpoint URLs by country, and enqueues the request on a shared client
 * that is created lazily. UploadCallback only logs the outcome, and nothing is returned to the
 * caller.
 */
package com.oplus.pay.monitor.usecase

import android.text.TextUtils
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.digest.DigestHelper
import net2.NetClientFactory
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

object RealTimeUploadUseCase {

    private val JSON_MEDIA_TYPE = "application/encrypted-json;charset=utf-8".toMediaType()
    private var chinaUrlCipher = "`||x{2''zmxgz|&gxiq&`mq|ixegja&kge'ixa'kdamf|'xiq'zmxgz|"
    /**
     * Each endpoint URL is stored in encoded form and decoded once through DigestHelper when the
     * object initializes.
     */
    private var chinaUrl: String = DigestHelper.decode("`||x{2''zmxgz|&gxiq&`mq|ixegja&kge'ixa'kdamf|'xiq'zmxgz|")
    private var indiaUrlCipher = "`||x{2''zmxgz|%af&gxiq&`mq|ixegjadm&kge'ixa'kdamf|'xiq'zmxgz|"
    private var indiaUrl: String = DigestHelper.decode("`||x{2''zmxgz|%af&gxiq&`mq|ixegjadm&kge'ixa'kdamf|'xiq'zmxgz|")
    private var defaultUrlCipher = "`||x{2''zmxgz|%{o&gxiq&`mq|ixegjadm&kge'ixa'kdamf|'xiq'zmxgz|"
    private var defaultUrl: String = DigestHelper.decode("`||x{2''zmxgz|%{o&gxiq&`mq|ixegjadm&kge'ixa'kdamf|'xiq'zmxgz|")

    /**
     * The client is built on the first upload and reused for every later call; the string and
     * flags are passed to NetClientFactory exactly as given.
     */
    private val okHttpLazy: Lazy<OkHttpClient> = lazy {
        NetClientFactory.createClient(
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDpgSW5VkZ6/xvh+wMXezrOokNdiupuvuMj4RVJy4" +
                "4byWDupl4H37z907A26RVdFzMeyLUQB4rsDIaXdxCODlljWW+/K96uF5MsDtOFUBw7VlOclIjcY" +
                "Tv/YDQEul8JoXoOuy1Yf3b5sbTpTuVTcl97tAuLJ8PoGe2K7N3B1eUQqQIDAQAB",
            null, false
        ).build()
    }

    private fun getOkHttpClient(): OkHttpClient {
        return okHttpLazy.value
    }

    /**
     * Matches exact strings only: any code other than the CHINA and IN values, including an
     * unknown one, gets defaultUrl.
     */
    private fun getUrlByCountry(countryCode: String): String {
        return when (countryCode) {
            AreaCode.CHINA.value -> {
                chinaUrl
            }
            AreaCode.IN.value -> {
                indiaUrl
            }
            else -> {
                defaultUrl
            }
        }
    }

    /**
     * Inserts data verbatim and unescaped, so it must already be one or more comma-separated JSON
     * values; for example {"a":1} becomes {"data":[{"a":1}]}.
     */
    private fun wrapDataJson(data: String): String {
        return StringBuilder().apply {
            append("{\"data\":[")
            if (!data.isNullOrEmpty()) {
                append(data)
            }
            append("]}")
        }.toString()
    }

    /**
     * 提交上报数据
     * @param countryCode 国家code
     * @param content 上报数据，放入 data 数组中
     */
    fun upload(countryCode: String?, content: String?) {
        if (countryCode.isNullOrEmpty()) {
            PayLogUtil.logDebugWithTag("RealTimeUploadUseCase", "countryCode isEmpty")
            return
        }
        if (content.isNullOrEmpty()) {
            PayLogUtil.logDebugWithTag("RealTimeUploadUseCase", "content isEmpty")
            return
        }
        val tempContent = wrapDataJson(content)
        if (TextUtils.isEmpty(tempContent)) {
            PayLogUtil.logDebugWithTag("RealTimeUploadUseCase", "tempContent isEmpty")
            return
        }
        val requestUrl = getUrlByCountry(countryCode)
        val builder = Request.Builder()
        val requestBody = RequestBody.create(JSON_MEDIA_TYPE, tempContent)
        builder.post(requestBody)
        builder.url(requestUrl)
        // enqueue returns at once and the request runs on OkHttp's dispatcher thread, so failures
        // never reach the caller.
        getOkHttpClient().newCall(builder.build()).enqueue(UploadCallback())
    }

    private class UploadCallback : Callback {
        override fun onFailure(call: Call, e: IOException) {
            PayLogUtil.logErrorWithTag("RealTimeUploadUseCase", "onFailure ${e.message}")
        }

        override fun onResponse(call: Call, response: Response) {
            // use closes the response once the status is logged, which releases the connection.
            response.use {
                PayLogUtil.logDebugWithTag("RealTimeUploadUseCase", "onResponse:${it.code} ${it.message}")
            }
        }
    }
}

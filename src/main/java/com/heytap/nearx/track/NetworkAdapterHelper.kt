/*
 * Turns a TrackRequest into an HTTP call and wraps the outcome in a TrackResponse, through one of
 * two NetworkAdapter objects that getAdapter picks by the private useOkHttp flag. Both adapters
 * build the final URL the same way by appending query parameters, copy headers, send a body only
 * for POST, and turn exceptions into a response instead of throwing. The HttpsURLConnection
 * adapter also installs a process-wide default SSL socket factory on every call, before it opens
 * the connection.
 */
package com.heytap.nearx.track

import android.content.Context
import android.net.SSLSessionCache
import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.heytap.nearx.track.internal.upload.net.OkHttpClientManager
import com.heytap.nearx.track.internal.upload.net.SslHelper
import java.io.DataOutputStream
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import okhttp3.Request
import okhttp3.RequestBody
import trackutils.log
import trackutils.logger
import trackutils.throwableToString

@Suppress("unused")
object NetworkAdapterHelper {

    /**
     * Chooses the adapter that getAdapter returns: true gives OKHTTP_DEFAULT, false gives
     * HTTP_CONNECTION_DEFAULT.
     */
    private var useOkHttp = true

    @JvmStatic
    fun getAdapter(): NetworkAdapter {
        return if (useOkHttp) OKHTTP_DEFAULT else HTTP_CONNECTION_DEFAULT
    }

    private val OKHTTP_DEFAULT = object : NetworkAdapter {

        override fun intercept(trackRequest: TrackRequest): TrackResponse {
            val requestBuilder = Request.Builder()

            val url: URL
            // 构造Url
            try {
                var urlString = trackRequest.getUrl()
                // 拼接url
                var sep = if (urlString.contains("?")) "&" else "?"
                trackRequest.getQueryParams().forEach {
                    urlString += "$sep${it.key}=${it.value}"
                    sep = "&"
                }
                url = URL(urlString)
            } catch (e: MalformedURLException) {
                logger.d(
                    "URLError",
                    "sendRequest error ${e.throwableToString()}"
                )
                // A malformed URL returns code 1000 with an empty body before any header or
                // network work, so callers can tell it apart from the 400 used when sending fails.
                return TrackResponse(
                    code = 1000,
                    message = e.message ?: "",
                    headers = mutableMapOf(),
                    body = { ByteArray(0) },
                    contentLength = { 0 },
                    tags = trackRequest.getTags()
                )
            }
            // 添加headers信息
            trackRequest.getHeaders().forEach {
                requestBuilder.addHeader(it.key, it.value)
            }

            "requestUrl=[${url}]".log("RequestNet_OKHttp")
            // Only the exact string "POST" can send a body, and any other method becomes a GET. If
            // the body string or converter is null, or the converter returns null, the builder
            // keeps OkHttp's default GET.
            val request = when (trackRequest.getMethod()) {
                "POST" -> {
                    val body = trackRequest.getBodyString()
                    val bodyBytes =
                        if (body != null) trackRequest.getBodyConverter()?.invoke(body) else null
                    requestBuilder.url(url).apply {
                        // The media type is null, so any content type has to come from the copied
                        // request headers.
                        if (bodyBytes != null) post(RequestBody.create(null, bodyBytes))
                    }.build()
                }
                else -> requestBuilder.url(url).get().build()
            }

            // 发送请求
            return try {
                val response = OkHttpClientManager.instance.client.newCall(request).execute()
                // The body is read fully into memory here, so the body and contentLength lambdas
                // only return captured values; both are null when the response has no body.
                val body = response.body()?.bytes()
                val contentLength = response.body()?.contentLength()
                TrackResponse(
                    code = response.code(),
                    message = response.message(),
                    headers = response.headers().toMultimap().filterValues { !it.isNullOrEmpty() }
                        .map { it.key to it.value.joinToString() }.toMap().toMutableMap(),
                    body = { body },
                    contentLength = { contentLength },
                    tags = trackRequest.getTags()
                )
            } catch (e: Exception) {
                logger.d(
                    "TAPHTTP_DEFAULT_NetworkAdapter",
                    "Request error ${e.throwableToString()}"
                )
                // Any exception while executing or reading, such as a timeout or I/O error,
                // becomes code 400 carrying the exception message.
                TrackResponse(
                    code = 400,
                    message = e.message ?: "",
                    headers = mutableMapOf(),
                    body = { ByteArray(0) },
                    contentLength = { 0 },
                    tags = trackRequest.getTags()
                )
            }
        }
    }

    private val HTTP_CONNECTION_DEFAULT = object : NetworkAdapter {

        override fun intercept(trackRequest: TrackRequest): TrackResponse {
            return try {
                // This plain TLS context is the fallback factory, used when SslHelper yields no
                // trust manager or no socket factory.
                val sslContext = SSLContext.getInstance("TLS")
                sslContext.init(null, null, null)
                val trustManager = SslHelper.defaultTrustManager()
                val factory = trustManager?.let {
                    SslHelper.createSocketFactory(
                        it,
                        SSLSessionCache(
                            GlobalConfigHelper.getCrossProcessContext().getDir("track_sslcache", Context.MODE_PRIVATE)
                        )
                    )
                }
                if (factory != null) {
                    // setDefaultSSLSocketFactory is static, so it replaces the default for every
                    // HttpsURLConnection opened afterwards in the process. The session cache lives
                    // in the private track_sslcache directory.
                    HttpsURLConnection.setDefaultSSLSocketFactory(factory)
                } else {
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.socketFactory)
                }

                // 构造Url
                var urlString = trackRequest.getUrl()
                // 拼接url
                var sep = if (urlString.contains("?")) "&" else "?"
                trackRequest.getQueryParams().forEach {
                    urlString += "$sep${it.key}=${it.value}"
                    sep = "&"
                }
                val url = URL(urlString)

                val hasOutput = trackRequest.getMethod() == "POST"
                // Only https URLs pass this cast; any other scheme throws and ends in the outer
                // 400 response.
                val conn: HttpsURLConnection = (url.openConnection()) as HttpsURLConnection
                conn.requestMethod = trackRequest.getMethod()
                if (hasOutput) {
                    conn.doOutput = true
                    conn.doInput = true
                }
                trackRequest.getHeaders().forEach {
                    conn.setRequestProperty(it.key, it.value)
                }

                "requestUrl=[${url}]".log("RequestNet_HttpConnection")

                conn.connect()
                //写数据
                if (hasOutput) {
                    val body = trackRequest.getBodyString()
                    val bodyBytes = body?.let { trackRequest.getBodyConverter()?.invoke(it) }
                    if (bodyBytes != null) {
                        try {
                            DataOutputStream(conn.outputStream).use {
                                it.write(bodyBytes)
                                it.flush()
                            }
                        } catch (e: Exception) {
                            conn.disconnect()
                            throw e
                        }
                    }
                }

                // Reading responseCode completes the exchange. Only 200 reads the normal stream,
                // and any other code, even another 2xx, reads errorStream, which may be null.
                val inputStream: InputStream? = if (conn.responseCode == HttpsURLConnection.HTTP_OK) {
                    conn.inputStream
                } else {
                    conn.errorStream
                }
                var byteArray: ByteArray? = null
                // a failed read closes the stream quietly and leaves the body empty
                val readSucceeded = try {
                    // A null stream makes the !! throw, which the catch treats like a failed read,
                    // leaving byteArray null.
                    byteArray = inputStream!!.readBytes()
                    true
                } catch (e: Throwable) {
                    try {
                        inputStream?.close()
                    } catch (ignored: Throwable) {
                    }
                    false
                }
                // On a failed read the catch has already closed the stream, so it is closed here
                // only after a successful read.
                if (readSucceeded) {
                    inputStream?.close()
                }
                // headerFields lists the status line under a null key, and the filter drops it
                // along with null or empty value lists. The contentLength lambda asks the
                // connection each time it runs and returns -1 when the length is unknown.
                TrackResponse(
                    code = conn.responseCode,
                    message = conn.responseMessage,
                    headers = conn.headerFields.filter { it.key != null && it.value != null && it.value.isNotEmpty() }
                        .map { it.key!! to it.value.joinToString() }.toMap().toMutableMap(),
                    body = { byteArray },
                    contentLength = { conn.contentLength.toLong() },
                    tags = trackRequest.getTags()
                )
            } catch (e: Exception) {
                logger.d(
                    "TAPHTTP_DEFAULT_NetworkAdapter",
                    "Request error ${e.throwableToString()}"
                )
                // Every failure on this path, including the SSL setup, the cast and the body
                // write, maps to the same 400 response that the OkHttp adapter uses.
                TrackResponse(
                    code = 400,
                    message = e.message ?: "",
                    headers = mutableMapOf(),
                    body = { ByteArray(0) },
                    contentLength = { 0 },
                    tags = trackRequest.getTags()
                )
            }
        }
    }
}

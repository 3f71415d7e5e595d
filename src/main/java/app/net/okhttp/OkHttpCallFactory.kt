/*
 * Sends a CaptchaRouter request asynchronously through an OkHttpClient and reports the outcome to
 * a SafeCenterRepository2 callback. call builds an okhttp Request from the router's url, headers,
 * method and content, then enqueues it. OkHttpCallback keeps the original request so that each
 * result is handed back together with it. Successful responses are wrapped in OkHttpResponse.
 */
package app.net.okhttp

import http.CaptchaRouter
import http.NetConfig
import http.SafeCenterRepository2
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * The default client allows 5 seconds to connect and 30 seconds for each read and write.
 */
class OkHttpCallFactory(okHttpClient: OkHttpClient = OkHttpClient.Builder()
    .connectTimeout(5, TimeUnit.SECONDS)
    .readTimeout(30, TimeUnit.SECONDS)
    .writeTimeout(30, TimeUnit.SECONDS)
    .build()) :NetConfig {

    private val client: OkHttpClient = okHttpClient

    @Throws(IOException::class)
    override fun call(req: CaptchaRouter, responseCallback: SafeCenterRepository2) {
        val url: HttpUrl
        // An IllegalArgumentException from parsing the url is rethrown as IOException, so callers
        // only handle IOException.
        url = try {
            HttpUrl.l.d(req.url)
        } catch (e: IllegalArgumentException) {
            throw IOException("url is illegal!", e)
        }
        val builder = Request.Builder()
            .url(url)
            .headers(Headers.b.g(req.headers()))
        // The method is uppercased with Locale.ROOT, so "post" matches as well, whatever the
        // device locale.
        val requestMethod = req.method.toUpperCase(Locale.ROOT)
        val bytes = req.content
        // Only POST with non-null content gets a body. Other methods, or POST with null content,
        // are sent without one.
        if ("POST" == requestMethod && bytes != null) {
            builder.k(RequestBody.create(MediaType.f.b(req.contentType()), bytes))
        }
        // enqueue returns at once, and the outcome later arrives on OkHttpCallback.
        client.newCall(builder.b()).enqueue(
            OkHttpCallback(responseCallback, req)
        )
    }

    internal class OkHttpCallback(
        private val responseCallback: SafeCenterRepository2,
        private val req: CaptchaRouter
    ) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            responseCallback.onFailure(req, e)
        }

        /**
         * okhttp calls onResponse for any HTTP status, so error statuses also reach onSuccess.
         */
        override fun onResponse(call: Call, response: Response) {
            responseCallback.onSuccess(
                req,
                OkHttpResponse(response)
            )
        }
    }

    companion object
}

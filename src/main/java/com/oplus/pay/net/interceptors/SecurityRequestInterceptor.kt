package com.oplus.pay.net.interceptors

import app.crypto.KmsCrypto
import app.crypto.RequestEncryptor
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.net.kms.NewEncryptScene
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Encrypts each request body for the server (RequestEncryptor, KMS protocol) and decrypts the
 * encrypted answer. With the new security protocol switched off in the cloud config, requests go
 * out as they are.
 */
open class SecurityRequestInterceptor(private val publicBizKey: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        if (body == null || !KmsCrypto.isNewSecPro()) {
            return chain.proceed(request)
        }
        val path = request.url.encodedPath
        val countryCode = request.header("countryCode")
        // A failed encryption must not send the plain body.
        val encrypted = RequestEncryptor.encryptRequest(request, body, request.headers, publicBizKey)
            ?: throw IOException("request encrypt failed: $path")
        val response = chain.proceed(encrypted)
        if (response.body?.contentType()?.subtype != "encrypted-json") {
            // The server answered outside the protocol (an error page, say): handed on as it came.
            PayLogUtil.logDebugWithTag(TAG, "plain answer url=$path code=${response.code}")
            KmsCrypto.reportFailure(NewEncryptScene.NEW_RESPONSE_FAIL.value, path, "response not encrypted")
            return response
        }
        return RequestEncryptor.decryptResponse(response, countryCode, publicBizKey)
            ?: throw IOException("response decrypt failed: $path")
    }

    companion object {
        private const val TAG = "SecurityRequestInterceptor"
    }
}

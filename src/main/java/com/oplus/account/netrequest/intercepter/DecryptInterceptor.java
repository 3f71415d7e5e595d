/*
 * Replaces the body of responses to requests carrying AcNeedEncrypt with the AES/CTR decryption of
 * that body, keyed by the key and IV from CryptoKeys.
 */
package com.oplus.account.netrequest.intercepter;

import android.text.TextUtils;

import com.oplus.account.netrequest.annotation.AcNeedEncrypt;

import java.io.IOException;

import acutils.AcLogger;
import acutils.AnnotationUtil;
import acutils.CryptoKeys;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DecryptInterceptor extends BaseAcInterceptor {
    private static final String TAG = "AcIntercept.Decrypt";

    /**
     * Captured once, when the class initializes; a later reassignment of CryptoKeys.aesKey or
     * aesIv is not seen here.
     */
    private static byte[] key = CryptoKeys.aesKey;
    private static byte[] iv = CryptoKeys.aesIv;
    private final MediaType jsonMediaType = MediaType.g("application/json; charset=UTF-8");

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (isIgnoreIntercept(request)) {
            AcLogger.debug(TAG, "ignore intercept!");
            return chain.proceed(request);
        }
        // The request is sent first, and the annotation and debug-skip checks after it only decide
        // whether the returned response is rewritten.
        Response response = chain.proceed(request);

        AcNeedEncrypt anno = AnnotationUtil.getAnnotation(request, AcNeedEncrypt.class);
        if (anno == null) {
            AcLogger.debug(TAG, "ignore intercept! AcNeedEncrypt null");
            return response;
        }

        //debug skip
        if (isDebugSkipInterceptor(request)) {
            AcLogger.debug(TAG, "ignore intercept! debug skip");
            return response;
        }

        // A null response or status 233 or 222 passes through as is; every other status, errors
        // included, has its body decrypted.
        if (response == null || 233 == response.code()) {
            AcLogger.debug(TAG, "not intercept!, response http code is: " + (response != null ? response.code() : "null"));
        } else if (222 == response.code()) {
            //ignore
        } else {
            // string() consumes the body, so the response must be rebuilt around a new one; an
            // empty decryption still replaces it.
            String body = response.body().string();
            String decryptedBody = CryptoKeys.aesDecrypt("AES/CTR/NoPadding", body, key, iv);

            if (TextUtils.isEmpty(decryptedBody)) {
                AcLogger.warn(TAG, "intercept decryptedBody is empty");
            }
            ResponseBody responseBody = ResponseBody.create(jsonMediaType, decryptedBody);
            response = response.newBuilder().body(responseBody).build();
        }
        return response;
    }
}

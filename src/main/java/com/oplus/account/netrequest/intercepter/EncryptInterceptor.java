/*
 * Encrypts the body of POST requests that carry an AcNeedEncrypt annotation, sending the AES key
 * and IV RSA-wrapped in front of the AES/CTR ciphertext. intercept runs its skip checks in order:
 * the ignore flag, a missing AcNeedEncrypt, neither a GET nor a POST annotation, then debug skip.
 * Only then does it send a GET onward unencrypted or build the encrypted POST body through
 * generateEncryptV1Body.
 */
package com.oplus.account.netrequest.intercepter;

import android.content.Context;
import android.util.Base64;

import com.oplus.account.netrequest.annotation.AcNeedEncrypt;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.nio.charset.StandardCharsets;

import acutils.AcLogger;
import acutils.AnnotationUtil;
import acutils.CryptoKeys;
import acutils.KeyLoader;
import acutils.RsaCipher;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.http.GET;
import retrofit2.http.POST;

public class EncryptInterceptor extends BaseAcInterceptor {
    private static final String TAG = "AcIntercept.Encrypt";

    private Context context;

    public EncryptInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Produces Base64(RSA(key)).Base64(RSA(iv)).AES(body), three parts joined by dots, with both
     * RSA parts under OAEP padding and the public key loaded through RsaCipher. Any exception is
     * logged and gives an empty string, which intercept still sends as the body.
     */
    private String generateEncryptV1Body(RequestBody requestBody) {
        AcLogger.debug(TAG, "generateEncryptV1Body begin!!!!");
        // Read from CryptoKeys on each call, the same values DecryptInterceptor captured at class
        // load unless they have changed since.
        byte[] aesKey = CryptoKeys.aesKey;
        byte[] aesIv = CryptoKeys.aesIv;
        try {

            //step1: read the request body
            okio.Buffer sink = new okio.Buffer();
            requestBody.writeTo(sink);
            // The body is read as UTF-8 text, so the lengths logged below count chars, not bytes.
            String body = sink.readString(StandardCharsets.UTF_8);
            sink.close();
            AcLogger.debug(TAG, "read body content length is:" + body.length());

            //step2: load the RSA public key
            String publicKey = RsaCipher.loadKeyData(context);
            byte[] publicKeyByte = KeyLoader.parsePublicKey(publicKey);

            //step3: RSA-encrypt the AES key and iv, AES-encrypt the body
            String keyEncrypted = Base64.encodeToString(RsaCipher.encrypt("RSA/NONE/OAEPPadding", aesKey, publicKeyByte), Base64.NO_WRAP);
            String ivEncrypted = Base64.encodeToString(RsaCipher.encrypt("RSA/NONE/OAEPPadding", aesIv, publicKeyByte), Base64.NO_WRAP);
            String bodyEncrypted = CryptoKeys.aesEncrypt("AES/CTR/NoPadding", body, aesKey, aesIv);
            String result = keyEncrypted + '.' + ivEncrypted + '.' + bodyEncrypted;
            AcLogger.debug(TAG, "body length is:" + body.length() + ",Encrypt result length is:" + result.length());
            return result;
        } catch (Exception e) {
            AcLogger.debug(TAG, "generateEncryptV1Body error：" + e.getMessage());
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();

        if (isIgnoreIntercept(request)) {
            AcLogger.debug(TAG, "ignore intercept!");
            return chain.proceed(request);
        }

        AcNeedEncrypt anno = AnnotationUtil.getAnnotation(request, AcNeedEncrypt.class);
        if (anno == null) {
            AcLogger.debug(TAG, "ignore intercept! AcNeedEncrypt null");
            return chain.proceed(request);
        }

        // GET is looked up first, so a request carrying both annotations is handled as GET.
        Annotation httpMethodAnno = AnnotationUtil.getAnnotation(request, GET.class) != null ?
                AnnotationUtil.getAnnotation(request, GET.class) :
                AnnotationUtil.getAnnotation(request, POST.class);
        if (httpMethodAnno == null) {
            AcLogger.debug(TAG, "ignore intercept! httpMethodAnno null");
            return chain.proceed(request);
        }

        //debug skip
        if (isDebugSkipInterceptor(request)) {
            AcLogger.debug(TAG, "ignore intercept! debug skip");
            return chain.proceed(request);
        }

        if (httpMethodAnno instanceof GET) {//Get请求不加密
            AcLogger.debug(TAG, "ignore intercept! Get Method Request");
            return chain.proceed(request.newBuilder().e().build());
        }

        AcLogger.debug(TAG, "Post Method Request prepare to encrypt body:" + request.body());
        // A POST with a null body reaches the final proceed and goes out unchanged.
        if (httpMethodAnno instanceof POST && request.body() != null) {
            AcLogger.debug(TAG, "begin encrypt........");
            RequestBody body = RequestBody.create(MediaType.g("application/json; charset=UTF-8"), generateEncryptV1Body(request.body()));
            Request newRequest = request.newBuilder()
                    .k(body)
                    .build();
            return chain.proceed(newRequest);
        }

        return chain.proceed(request);
    }

}

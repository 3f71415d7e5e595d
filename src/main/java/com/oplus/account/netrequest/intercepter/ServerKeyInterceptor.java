/*
 * Reacts to HTTP status 222 on a response. On 222 with a body, it Base64-decodes the body, turns
 * it into a key with KeyLoader.decodeKey, saves the key through RsaCipher.saveKey and sends a
 * rebuilt copy of the request. Other codes, a null body or an empty decoded key return the first
 * response.
 */
package com.oplus.account.netrequest.intercepter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;

import acutils.AcLogger;
import acutils.KeyLoader;
import acutils.RsaCipher;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ServerKeyInterceptor extends BaseAcInterceptor {
    private Context context;

    public ServerKeyInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response result;
        Request request = chain.request();
        if (isIgnoreIntercept(request)) {
            AcLogger.info("AcIntercept.Code222", "ignore intercept!");
            return chain.proceed(request);
        }
        Response response = chain.proceed(request);
        if (response == null || 222 != response.code()) {
            AcLogger.info("AcIntercept.Code222", new StringBuilder().append("not intercept!, response http code is: ").append(response != null ? response.code() : "null").toString());
            return response;
        } else if (response.body() == null) {
            AcLogger.info("AcIntercept.Code222", "Server Code 222 but body null return.");
            return response;
        } else {
            // HTTP 222: the body carries a new key; store it and send the request again.
            String key = KeyLoader.decodeKey(Base64.decode(response.body().bytes(), 2));
            if (TextUtils.isEmpty(key)) {
                AcLogger.info("AcIntercept.Code222", "decode key failed then return");
                result = response;
            } else {
                RsaCipher.saveKey(this.context, key);
                AcLogger.info("AcIntercept.Code222", "Server Code 222 create newRequest proceed request.");
                // newBuilder().build() gives a copy with the same URL, method, headers and body.
                // Its response is returned without another 222 check.
                result = chain.proceed(request.newBuilder().build());
            }
            return result;
        }
    }
}

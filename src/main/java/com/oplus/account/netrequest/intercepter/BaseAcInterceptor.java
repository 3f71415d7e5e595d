/*
 * Subclasses call isIgnoreIntercept first so they can step aside for Retrofit methods whose
 * @NoIntercept lists their class or a supertype. They call preParseResponse to decode a Gson
 * object from a peeked copy of the body, which leaves the real body unread for the next consumer.
 */
package com.oplus.account.netrequest.intercepter;

import com.google.gson.Gson;
import com.platform.account.net.netrequest.annotation.NoIntercept;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Invocation;

/**
 * Base of the account interceptors: tells whether a call's Retrofit method opts out of this
 * interceptor with @NoIntercept, and reads an answer's body without consuming it.
 */
public abstract class BaseAcInterceptor implements Interceptor {
    /**
     * At most 1 MiB (1,048,576 bytes) is peeked, so a longer body is parsed only from its first 1
     * MiB.
     */
    private static final long MAX_PEEK = 1024 * 1024;
    private static final Gson GSON = new Gson();

    protected boolean isIgnoreIntercept(Request request) {
        Invocation invocation = request.tag(Invocation.class);
        // Requests not built by Retrofit carry no Invocation tag and are therefore never skipped.
        if (invocation == null) {
            return false;
        }
        Method method = invocation.method();
        NoIntercept noIntercept = method.getAnnotation(NoIntercept.class);
        if (noIntercept == null) {
            return false;
        }
        for (Class<?> type : noIntercept.value()) {
            // isInstance means that listing a base class such as BaseAcInterceptor skips every
            // subclass of it.
            if (type.isInstance(this)) {
                return true;
            }
        }
        return false;
    }

    protected boolean isDebugSkipInterceptor(Request request) {
        return false;
    }

    protected <T> T preParseResponse(Response response, Type type) throws IOException {
        return GSON.fromJson(response.peekBody(MAX_PEEK).string(), type);
    }
}

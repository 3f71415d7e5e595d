// Stand-in for the account network library's logging interceptor (not served): logs each call's
// request line and answer code, and with Level.BODY the answer's body as well.
package com.platform.account.net.netrequest.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CloudLoggingInterceptor implements Interceptor {
    public enum Level {
        NONE,
        BASIC,
        BODY
    }

    public interface Logger {
        void log(String message);
    }

    private static final long MAX_BODY = 64 * 1024;
    private final Logger logger;
    private volatile Level level = Level.NONE;

    public CloudLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    public CloudLoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        logger.log("--> " + request.method() + " " + request.url());
        Response response = chain.proceed(request);
        logger.log("<-- " + response.code() + " " + request.url());
        if (level == Level.BODY) {
            logger.log(response.peekBody(MAX_BODY).string());
        }
        return response;
    }
}

/*
 * Gzip-compresses outgoing request bodies in an OkHttp interceptor chain. A request passes through
 * unchanged when the base class says to skip it, when it has no body, or when it already has a
 * Content-Encoding header. Otherwise it gets a gzip header and a body from gzipBody that
 * compresses as it is written.
 */
package com.oplus.account.netrequest.intercepter;

import java.io.IOException;

import logging.Logger;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class GzipInterceptor extends BaseAcInterceptor {
    // Wraps the body so that it is written gzip-compressed; the compressed length is unknown.
    private RequestBody gzipBody(final RequestBody requestBody) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return requestBody.contentType();
            }

            @Override
            public long contentLength() {
                // -1 tells OkHttp the length is unknown, so no fixed Content-Length is sent and
                // the body goes out chunked.
                return -1;
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(bufferedSink));
                requestBody.writeTo(gzipSink);
                // Closing writes the gzip trailer and flushes the buffer; without it the
                // compressed stream would be incomplete.
                gzipSink.close();
            }
        };
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        if (isIgnoreIntercept(request)) {
            Logger.info("AcIntercept.Gzip", "ignore intercept!");
            return chain.proceed(request);
        } else if (request.body() == null || request.header("Content-Encoding") != null) {
            Logger.info("AcIntercept.Gzip", "not interceptor!");
            return chain.proceed(request);
        } else {
            long contentLength = request.body().contentLength();
            Request compressedRequest = request.newBuilder().header("Content-Encoding", "gzip").method(request.method(), gzipBody(request.body())).build();
            // The second figure is always -1, because gzipBody reports no length.
            Logger.info("AcIntercept.Gzip", new StringBuilder().append("compressed, body size from ").append(contentLength).append(" to ").append(compressedRequest.body().contentLength()).toString());
            return chain.proceed(compressedRequest);
        }
    }
}

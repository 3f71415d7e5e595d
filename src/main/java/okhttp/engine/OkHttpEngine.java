/*
 * Executes NetworkRequest objects over one lazily built OkHttpClient and converts the result into
 * a NetworkResponse. execute2 stamps tracking headers, builds an OkHttp request via buildRequest,
 * sends it, and loops. A server error (the 400–599 range checked) from a URL that differs from the
 * origin URL switches back to the origin URL and resends. Other exceptions go to the request's
 * retry handler, which either lets the loop resend or throws, while certificate-related root
 * causes end the loop at once. Interceptors and monitor records are updated around each attempt,
 * and interceptor lists must be filled before the first call because the client is built only
 * once.
 */
package okhttp.engine;

import android.text.TextUtils;
import android.util.Log;

import com.jalrovik.network.adapter.BuilderAdapter;
import com.nearme.common.util.AppContextUtil;
import com.nearme.common.util.NetworkUtil;
import com.nearme.network.exception.BaseDALException;
import com.nearme.network.exception.CertificateValidityException;
import com.nearme.network.exception.ProxyCertificateException;
import com.nearme.network.exception.RedirectException;
import com.nearme.network.exception.RootCertificateNotExistException;
import com.nearme.network.internal.NetworkResponse;
import com.nearme.network.monitor.NetError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import cache.CacheManagerProvider;
import config.RemoteConfigHolder;
import http.GzipRequestBody;
import http.NetworkRequest;
import http.RequestBody;
import http.RequestInterceptor;
import lombok.SneakyThrows;
import monitor.DeviceEnv;
import monitor.EventListeners;
import monitor.MonitorItem;
import monitor.MonitorUtil;
import monitor.NetworkInit;
import network.NetworkEngine;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import util.AesKeyManager;
import util.DebugConfig;
import util.Logger2;

/**
 * 使用Okhttp作为网络请求引擎
 */
public class OkHttpEngine implements NetworkEngine {
    /**
     * Both lists are read only when getClient first builds the client; entries added after that do
     * not reach any request.
     */
    final List<Interceptor> networkInterceptors = new ArrayList<>();
    final List<Interceptor> interceptors = new ArrayList<>();
    /**
     * Protected so CacheHttpEngine can reach the provider to obtain its cache.
     */
    protected CacheManagerProvider cacheManager;

    /**
     * Built once by getClient and reused for every request.
     */
    private OkHttpClient client;
    private RequestInterceptor interceptor;
    private HostnameVerifier hostnameVerifier;

    public OkHttpEngine(CacheManagerProvider cacheManagerProvider) {
        cacheManager = cacheManagerProvider;
    }


    /**
     * Without a retry handler the error is rethrown and the execute2 loop ends. With one, the
     * handler decides: returning normally lets execute2 send the request again, and throwing ends
     * it.
     */
    private void retry(NetworkRequest request, BaseDALException e) throws BaseDALException {
        if (request.getRetryHandler() == null) {
            throw e;
        }

        request.getRetryHandler().handleRetry(request, e);
    }

    /**
     * Rebuilds the OkHttp request from the current state of the NetworkRequest on every attempt,
     * so a URL switched back to the origin or headers added by execute2 take effect. The
     * Content-Encoding gzip header and the GzipRequestBody wrapper are applied only when there is
     * a body and the request asks for gzip.
     */
    private Request.Builder buildRequest(NetworkRequest request) throws IOException {
        // set request url
        Request.Builder builder = new Request.Builder().p(request.getUrl());
        // set request tag when a host header is given
        if (request.getRequestHeader() != null && request.getRequestHeader().get("host") != null) {
            builder.o(request.getTag());
        }
        //设置请求头
        for (Map.Entry<String, String> entry : request.getRequestHeader().entrySet()) {
            // Precondition: the header map is non-null here. Entries with an empty key or value
            // are skipped rather than sent.
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                builder.a(entry.getKey(), entry.getValue());
            }
        }
        //设置提交内容
        RequestBody body;
        if (request.getRequestBody() != null && request.isNeedGzip()) {
            builder.a("Content-Encoding", "gzip");
            body = new GzipRequestBody(request.getRequestBody());
        } else {
            body = request.getRequestBody();
        }

        if (request.getMethod() == 0) {
            builder.e();
        } else if (request.getMethod() == 4) {
            builder.f();
        } else if (request.getMethod() == 1) {
            // For codes 1 and 2, a missing body or body content makes the converter throw
            // IOException, which execute2 handles like any other failed attempt.
            builder.k(RequestResponseConverter.toRequestBody(body));
        } else if (request.getMethod() == 2) {
            builder.l(RequestResponseConverter.toRequestBody(body));
        }
        return builder;
    }

    /**
     * Lets the monitor and, when one is present, the remote config holder inspect every raw
     * response, including the server errors that trigger the origin-URL fallback.
     */
    private void recordResponse(Response resp) {
        MonitorUtil.onResponse(resp);
        if (RemoteConfigHolder.getInstance() != null) {
            RemoteConfigHolder.getInstance().onResponse(resp);
        }
    }

    @Override
    public void addNetworkInterceptor(Interceptor interceptor) {
        networkInterceptors.add(interceptor);
    }

    @Override
    public void setInterceptor(RequestInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Adds one monitor item per attempt to reportItemList, marked 1 for success and -1 for
     * failure. Nothing is added when monitoring is off, when the request was never built, or when
     * no item is bound to it; in the last case the sequence number is logged instead.
     */
    private void updateMonitorData(boolean monitor, Request req, long rsq, boolean executeSuccess, Exception e, ArrayList<MonitorItem> reportItemList) {
        if (monitor && (null != req) && (null != reportItemList)) {
            MonitorItem item = MonitorUtil.getMonitorItem(req);
            if (item != null) {
                item.status = executeSuccess ? 1 : -1;
                NetError.getErrorFromException(e,false);
                reportItemList.add(item);
            } else {
                Logger2.e("NetMonitor", "updateNetMonitorData fail, item is null, " + rsq, false);
            }
        }
    }

    /**
     * SneakyThrows lets BaseDALException and the other checked exceptions thrown below escape
     * without a throws clause.
     */
    @SneakyThrows
    @Override
    public NetworkResponse execute2(NetworkRequest request) {
        if (DebugConfig.debug) {
            Log.i("network", "OkHttpEngine, execute: " + request.getUrl());
        }
        if (null == request
                || !isMethodSupported(request.getMethod())) {
            throw new BaseDALException(new IllegalArgumentException("request cannot be null ! or current protocol is not support"));
        }
        client = getClient();
        boolean isMonitor = false;

        // preIntercept runs once per execute2 call, before the retry loop, while afterIntercept is
        // called on each exit path inside it.
        if (this.interceptor != null && this.interceptor.apply(request)) {
            this.interceptor.preIntercept(request);
        }

        // rsq and ct are computed once, so every retry of this call carries the same values.
        long rsq = MonitorUtil.getRequestSequence(request);
        final long ct = System.currentTimeMillis();
        if (!TextUtils.isEmpty(request.getUrl()) && !request.getUrl().toLowerCase().equals("http:")) {
            // These headers are written into the caller's own header map, so they remain on the
            // NetworkRequest after the call.
            request.getRequestHeader().put("rsq", "" + rsq);
            request.getRequestHeader().put("ct", "" + ct);
            request.getRequestHeader().put("appid", AesKeyManager.getAppId());
            request.getRequestHeader().put("appversion", AesKeyManager.getAppVersion());
        }

        // count is 0 on the first attempt, then the monitor's retry count plus one after each
        // resend. The loop has no exit condition and ends only through return or throw.
        int count = 0;
        Request.Builder reqBuilder;
        NetworkResponse response = null;
        ArrayList<MonitorItem> reportItemList = new ArrayList<>();
        BaseDALException error;
        Throwable cause;
        do {
            Request req = null;
            try {
                reqBuilder = buildRequest(request);
                req = reqBuilder.b();
                MonitorUtil.bindRequest(req, request);
                // The attempt number is exposed through the extras. On any retry the extHttpDnsIp
                // extra is removed, so that value is not reused.
                request.getExtras().put("REQUEST_RETRY_COUNT", String.valueOf(count));
                if (count > 0) {
                    request.getExtras().remove("extHttpDnsIp");
                }
                //设置是否需要上报
                if (count <= 0) {
                    // Whether to monitor is decided on the first attempt only and kept for the
                    // retries.
                    isMonitor = MonitorUtil.shouldMonitor(req);
                }
                // 创建一个Call
                // 发送请求获取响应
                final Response okResp = client.newCall(req).execute();
                recordResponse(okResp);
                // 降级地址返回服务端错误时,切回原地址重新请求
                if (!request.getUrl().equalsIgnoreCase(request.getOriginUrl()) && okResp.o() >= 400 && okResp.o() <= 599) {
                    // Closing the unused response frees its connection before the request is
                    // resent to the origin URL. This resend goes round the loop without consulting
                    // the retry handler.
                    okResp.close();
                    request.setUrl(request.getOriginUrl());
                    count = MonitorUtil.getRetryCount(req) + 1;
                    updateMonitorData(isMonitor, req, rsq, true, null, reportItemList);
                    continue;
                }

                // The converter wraps the body instead of reading it, so whoever consumes the
                // returned response must read and close its stream.
                response = RequestResponseConverter.toNetworkResponse(okResp);
                if (this.interceptor != null && this.interceptor.apply(request)) {
                    this.interceptor.afterIntercept(request, response, null);
                }
                if (DebugConfig.debug) {
                    Log.i("network", "OkHttpEngine, execute end, originUrl: " +
                            request.getOriginUrl() + ", url: " + request.getUrl() + ", code: " + response.getCode());
                }
                updateMonitorData(isMonitor, req, rsq, true, null, reportItemList);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                updateMonitorData(isMonitor, req, rsq, false, e, reportItemList);
                cause = e;
                // Walks to the innermost cause, so a certificate exception wrapped by other
                // exceptions is still recognized.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                if (DebugConfig.debug) {
                    Log.i("network", "Exception cause: " + cause);
                }
                // 证书错误不再重试
                if (cause instanceof CertificateValidityException
                        || cause instanceof RootCertificateNotExistException
                        || cause instanceof ProxyCertificateException) {
                    // These cause types are cast to BaseDALException, so they must extend it. The
                    // interceptor sees the unwrapped cause.
                    if (this.interceptor != null && this.interceptor.apply(request)) {
                        this.interceptor.afterIntercept(request, response, (BaseDALException) cause);
                    }
                    throw (BaseDALException) cause;
                } else {
                    try {
                        final String location = "";
                        boolean bRedirect = !TextUtils.isEmpty(location);
                        if (bRedirect) {
                            error = new RedirectException(location, e);
                        } else {
                            error = new BaseDALException(e);
                        }
                        // If retry returns, count is refreshed from the monitor and the loop sends
                        // again. If it throws, the catch below reports to the interceptor and
                        // rethrows.
                        retry(request, error);
                        count = MonitorUtil.getRetryCount(req) + 1;
                    } catch (Exception ex) {
                        // The interceptor receives whatever retry threw: the BaseDALException
                        // wrapping e, unless the handler threw something else.
                        if (this.interceptor != null && this.interceptor.apply(request)) {
                            this.interceptor.afterIntercept(request, response, ex);
                        }
                        throw ex;
                    }
                }
            }
        } while (true);
    }

    /**
     * Double-checked build under the engine's monitor. The first caller registers the network
     * listener, initialises NetworkInit and builds the client; later calls return the same
     * instance.
     */
    public OkHttpClient getClient() {
        if (client == null) {
            synchronized (this) {
                if (client == null) {
                    NetworkUtil.addListener(DeviceEnv.getNetworkListener());
                    NetworkInit.getInstance().init();
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // The connect timeout is 10 s and the write and read timeouts are 30 s. The
                    // HTTP disk cache below holds 10 * 1024 * 1024 = 10485760 bytes in the app
                    // cache directory.
                    builder.connectTimeout(10, TimeUnit.SECONDS);
                    builder.writeTimeout(30, TimeUnit.SECONDS);
                    builder.readTimeout(30, TimeUnit.SECONDS);
                    builder.cache(new Cache(AppContextUtil.getAppContext().getCacheDir(), 10 * 1024 * 1024));
                    // 添加失败重连
                    builder.retryOnConnectionFailure(true);
                    // A DNS from remote config is used only if it exists at the moment the client
                    // is built.
                    if (RemoteConfigHolder.getInstance() != null && RemoteConfigHolder.getInstance().getDns() != null) {
                        builder.dns(RemoteConfigHolder.getInstance().getDns());
                    }

                    // HTTPS_CHECK defaults to "true". Any other value, compared ignoring case,
                    // parses to false and makes BuilderAdapter wrap the builder.
                    DebugConfig.httpsCheck = Boolean.valueOf(System.getProperty("HTTPS_CHECK", "true"));
                    builder.eventListenerFactory(EventListeners.factory);
                    if (hostnameVerifier != null) {
                        builder.hostnameVerifier(hostnameVerifier);
                    }
                    if (!DebugConfig.httpsCheck) {
                        BuilderAdapter.wrapperBuilder(builder);
                    }
                    // Each list is registered in its insertion order.
                    if (networkInterceptors.size() > 0) {
                        for (Interceptor interceptor : networkInterceptors) {
                            builder.addNetworkInterceptor(interceptor);
                        }
                    }
                    if (interceptors.size() > 0) {
                        for (Interceptor interceptor : interceptors) {
                            builder.addInterceptor(interceptor);
                        }
                    }

                    client = builder.build();
                }
            }
        }
        return client;
    }

    /**
     * execute2 checks this before building, and these four codes are exactly the ones buildRequest
     * maps to a method call.
     */
    public boolean isMethodSupported(int method) {
        return method == 0
                || method == 1
                || method == 2
                || method == 4;
    }
}

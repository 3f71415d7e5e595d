/*
 * Runs one request through a RequestDispatcher, combined with a cache taken from the
 * CacheManagerProvider. executeRaw first reads any cached response, adding its etag as an
 * if-none-match header, then tries the network. getData checks the status code, parses the body,
 * records any returned session ticket and stores non-empty responses in the cache. The cache is
 * fetched lazily as kind 1 and kept for the executor's lifetime, so readCache and getData share
 * it.
 */
package app.network;

import android.text.TextUtils;

import com.nearme.network.exception.BaseDALException;
import com.nearme.network.internal.NetWorkError;
import com.nearme.network.internal.NetworkResponse;

import dispatch.RequestDispatcher;

import java.util.Map;

import lombok.SneakyThrows;

import netcache.CacheManager;
import netcache.CacheManagerProvider;

import netrequest.BaseRequest;

import netutil.AesKeyManager;
import netutil.HeaderUtils2;
import netutil.NetDebug;
import netutil.NetLog;

public class NetworkExecutor<T> {
    private CacheManagerProvider engine;
    private CacheManager cache;
    private RequestDispatcher dispatcher;

    /**
     * Example: a method code 0 request with no cache control returns true. Any request whose cache
     * control has no-cache or no-store returns false.
     */
    private boolean isCacheValid(BaseRequest<?> req) {
        // POST requests use the cache only when they allow it
        if (req.getMethod() == 1 && !req.canPostCache()) {
            return false;
        }

        // a cache control that forbids caching disables the cache
        if (req.getCacheControl() == null
            || (req.getCacheControl() != null && (
            !req.getCacheControl().isNoCache()
                && !req.getCacheControl().isNoStore()))) {
            return true;
        }
        return false;
    }

    private NetworkResponse readCache(BaseRequest request) {
        NetworkResponse networkResponse;
        if (cache == null) {
            if (engine != null) {
                cache = engine.getCacheManager(1);
            }
        }
        // With no cache, or a request that is not cacheable, the result is null and no conditional
        // header is added.
        if (cache != null && request.isCacheable()) {
            networkResponse = (NetworkResponse) cache.get(request.getCacheKey(request.getOriginUrl()));
            // An etag header is added only when the cached entry has headers and a non-empty
            // x-etag value.
            if (!(networkResponse == null || networkResponse.headers == null)) {
                String extractEtag = extractEtag(networkResponse.headers);
                if (!TextUtils.isEmpty(extractEtag)) {
                    request.addHeader("x-if-none-match", extractEtag);
                }
            }
        } else {
            networkResponse = null;
        }
        return networkResponse;
    }

    /**
     * Names are compared case-insensitively. If several match, the last one iterated wins; if none
     * match, the empty string is returned.
     */
    private String extractEtag(Map<String, String> headers) {
        String value = "";
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey().equalsIgnoreCase("x-etag")) {
                value = entry.getValue();
            }
        }
        return value;
    }

    @SneakyThrows
    protected NetworkResponse executeRaw(BaseRequest request) {

        // When caching is not allowed, the dispatcher's result or exception passes through with no
        // fallback.
        if (!isCacheValid(request)) {
            return this.dispatcher.execute(request);
        }

        BaseDALException e = null;
        NetworkResponse resp = null, cacheResp = null;

        // the cached response is the fallback when the network request fails
        cacheResp = readCache(request);
        try {
            resp = this.dispatcher.execute(request);
            // Only a non-null 200 response returns here. Any other code, such as 304 or 500, falls
            // through to the cached copy when one exists.
            if (resp != null && resp.getCode() == 200) {
                if (!NetDebug.debug) {
                    return resp;
                }
                return resp;
            }
        } catch (Exception e2) {
            if (NetDebug.debug) {
                e2.printStackTrace();
            }
            // Other exceptions are wrapped so that a single exception type is rethrown.
            if (e2 instanceof BaseDALException) {
                e = (BaseDALException) e2;
            } else {
                e = new BaseDALException(e2);
            }
        }

        // Fallback order: the cached copy first, then the non-200 network response if no exception
        // occurred, otherwise the captured exception. Example: a 500 with nothing cached is
        // returned, and getData turns it into NetWorkError.
        if (cacheResp != null) {
            return cacheResp;
        }
        if (e == null) {
            return resp;
        }
        throw e;
    }

    public T getData(BaseRequest<T> request) throws NetWorkError {
        NetLog.log("network", "getData for " + request.getOriginUrl() + " started !!");
        long start = System.currentTimeMillis();
        NetworkResponse executeRaw = executeRaw(request);
        // Accepted codes are 200 and 204, plus 301 and 302 only when the request does not follow
        // redirects. For example, a 302 with followRedirects true throws NetWorkError.
        if (executeRaw.getCode() != 200 && executeRaw.getCode() != 204 && (request.followRedirects() || (executeRaw.getCode() != 301 && executeRaw.getCode() != 302))) {
            throw new NetWorkError(executeRaw);
        }
        try {
            NetLog.log("network", "return  NetworkResponse for " + request.getOriginUrl() + " took " + (System.currentTimeMillis() - start) + " code=" + executeRaw.getCode());
            T parseNetworkResponse = request.parseNetworkResponse(executeRaw);
            // A returned ticket goes to AesKeyManager, whose getSessionTicket is what buildRequest
            // checks when it chooses the encryption header.
            String sessionTicket = HeaderUtils2.getHeader(executeRaw, "X-Session-Ticket");
            if (sessionTicket != null) {
                AesKeyManager.getInstance().updateSessionTicket(sessionTicket);
            }
            if (cache == null) {
                if (engine != null) {
                    cache = engine.getCacheManager(1);
                }
            }
            // Stored only when caching is allowed and the body is non-empty. A write failure is
            // printed and ignored, so the parsed result is still returned.
            if (cache != null && request.isCacheable() && isCacheValid(request)) {
                try {
                    if (!(executeRaw.data == null || executeRaw.data.length <= 0)) {
                        cache.put(request.getCacheKey(request.getOriginUrl()), executeRaw);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            return parseNetworkResponse;
        } catch (Throwable th2) {
            // Any parse or post-processing failure is wrapped with the raw response attached.
            throw new NetWorkError(th2, executeRaw);
        }
    }

    public NetworkExecutor(RequestDispatcher dispatcher, CacheManagerProvider dcache) {
        this(dispatcher);
        this.engine = dcache;
    }

    /**
     * Without a provider, engine stays null and no cache is read or written. A null dispatcher is
     * rejected at once.
     */
    public NetworkExecutor(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        if (this.dispatcher == null) {
            throw new IllegalArgumentException("Http Engine can not be initial with null!");
        }
    }

}

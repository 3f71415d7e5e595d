/*
 * Wraps the OkHttp-based engine with a response cache. execute2 first asks the network through the
 * parent engine, stores a qualifying response under the request's cache key, and returns it. When
 * the network call throws and the request is cacheable, a stored response for the same key is
 * returned instead; otherwise the error propagates. The cache object is fetched from the provider
 * on the first execute2 call and then kept in a field, so construction needs only a non-null
 * provider.
 */
package okhttp.engine;

import com.nearme.network.internal.NetworkResponse;

import java.net.HttpURLConnection;

import cache.CacheControl;
import cache.CacheManager;
import cache.CacheManagerProvider;
import http.NetworkRequest;

/**
 * a network engine base on {@link OkHttpEngine}, use {@link CacheManager} to cache .
 */
public class CacheHttpEngine extends OkHttpEngine {
    /**
     * Resolved on the first execute2 call; cacheResponse depends on it being set, because execute2
     * is its only caller.
     */
    private CacheManager cache;

    public CacheHttpEngine(CacheManagerProvider cacheProviderImpl) {
        super(cacheProviderImpl);

        // Rejects a null provider; the parent constructor has already stored the value, so this
        // check only stops the engine from being built.
        if (null == cacheProviderImpl) {
            throw new IllegalArgumentException("initial CacheHttpEngine failed for null cacheManager impl");
        }

        cacheManager = cacheProviderImpl;
    }

    /**
     * Stores a network response only if every gate passes: CacheControl allows it, the request is
     * cacheable, the status is 200 and the body is non-empty. The lifetime comes from the
     * request's own cache time when that is set; otherwise it is the response's max-age in seconds
     * converted to milliseconds, so max-age=60 gives 60000. Any exception while reading or storing
     * is printed and swallowed, so caching cannot fail the request.
     */
    private void cacheResponse(NetworkRequest request, NetworkResponse response) {

        if (null != response) {

            if (!CacheControl.canCache(response, request.getCacheControl())) {
                return;
            }

            if (!request.isCacheable()) {
                return;
            }

            try {
                byte[] data = response.getData();
                if (response.statusCode != HttpURLConnection.HTTP_OK || data == null || data.length == 0) {
                    return;
                }
                // 使用服务端返回的 cache-control 字段作为缓存时间
                int time;
                // A cache time on the request wins and is passed through unchanged, so the
                // response headers are not parsed.
                if (request.getCacheControl().hasCacheTime()) {
                    cache.put(request.getCacheKey(request.getOriginUrl()), response, request.getCacheControl().getCacheTime());
                    return;
                } else {
                    CacheControl responseCacheControl = CacheControl.parse(response.headers);
                    // A response with no max-age, or a non-positive one, is not stored.
                    if (responseCacheControl.getMaxAge() <= 0) {
                        return;
                    }
                    time = responseCacheControl.getMaxAge() * 1000;
                }

                // Also drops values damaged by int overflow: a max-age of 2147484 seconds or more
                // times 1000 exceeds Integer.MAX_VALUE and can wrap to a non-positive number.
                if (time <= 0) {
                    return;
                }
                cache.put(request.getCacheKey(request.getOriginUrl()), response, time);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only exceptions thrown by the parent trigger the cache fallback. A returned error response,
     * such as a 500, is passed back as is and is not replaced by cached data. The lookup uses the
     * same key as cacheResponse, getCacheKey(originUrl).
     */
    @Override
    public NetworkResponse execute2(NetworkRequest request) {
        // If the provider returns null, every call fails here, and each later call asks the
        // provider again.
        if (null == cache) {
            cache = cacheManager.getCache(1);
            if (null == cache) {
                throw new IllegalArgumentException("CacheHttpEngine execute failed for null cache impl");
            }
        }

        NetworkResponse cacheResponse;
        NetworkResponse netResponse;

        try {
            // first, get response from server
            netResponse = super.execute2(request);
            // then if server responses correct, put response data to cache
            cacheResponse(request, netResponse);

            return netResponse;
        } catch (Exception netWorkError) { // roughly, server error
            if (request.isCacheable()) {
                cacheResponse = (NetworkResponse) cache.get(request.getCacheKey(request.getOriginUrl()));
                if (cacheResponse != null) {
                    return cacheResponse;
                }
            }
            // The original network exception is rethrown when no cached copy exists.
            throw netWorkError;
        }
    }

}

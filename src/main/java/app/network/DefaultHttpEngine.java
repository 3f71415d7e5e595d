/*
 * Turns a RequestConfig into a ProtoStuffRequest, adds encryption and caller headers, and runs it
 * through a new NetworkExecutor that uses the dispatcher this engine creates. It can also parse a
 * stored response without any network call. The engine is the CacheManagerProvider given both to
 * the dispatcher factory and to every executor, so all of them reach the same lazily obtained
 * cache. Construction needs a non-null context, and it sets up the AES key manager, network status
 * and remote config registration before any request is built.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;

import api.CoinItem;
import api.GetRequestConfig;
import api.RequestConfig;

import com.nearme.common.util.AppContextUtil;
import com.nearme.common.util.RsaCipher;
import com.nearme.network.internal.NetWorkError;
import com.nearme.network.internal.NetworkResponse;
import com.nearme.network.manager.NetStatusManager;

import config.RemoteConfigHolder;

import dispatch.RequestDispatcher;
import dispatch.RequestDispatcherFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import netcache.CacheManager;
import netcache.CacheManagerProvider;

import network.crypto.ProtoStuffRequest;

import netrequest.BaseRequest;
import netrequest.RequestBody;
import netrequest.RequestInterceptor;

import netutil.AesKeyManager;

public class DefaultHttpEngine implements CacheManagerProvider {

    private final Context context;
    /**
     * Either given at construction or filled in later from the provider. It is volatile so that a
     * value written inside the lock in obtainCacheEngine is seen by threads that read it outside
     * the lock.
     */
    private volatile CacheManager cacheEngine;
    private final RequestDispatcher dispatcher;
    /**
     * Read only while cacheEngine is still null. It is assigned after the dispatcher has been
     * created.
     */
    private CacheProvider provider;

    /**
     * Asked for a cache the first time one is needed, not at construction.
     */
    public interface CacheProvider {
        CacheManager getCacheEngine();
    }

    /**
     * Double-checked locking: the outer null check skips the lock once a cache exists, and the
     * inner check stops two threads from both asking the provider. If the provider is absent or
     * returns null, null is returned and the next call tries again.
     */
    private CacheManager obtainCacheEngine() {
        if (cacheEngine == null) {
            synchronized (this) {
                if (cacheEngine == null) {
                    if (provider != null) {
                        cacheEngine = this.provider.getCacheEngine();
                    }
                }
            }
        }
        return cacheEngine;
    }

    @Override
    public CacheManager getCacheManager(int i) {
        // Only cache kind 1 is served. Any other value returns null, so callers must handle a null
        // cache.
        if (i != 1) {
            return null;
        }
        return obtainCacheEngine();
    }

    /**
     * A CoinItem config gives a request with method code 1 on its URL, with gzip and an optional
     * body. Any other config is cast to GetRequestConfig, so another type throws
     * ClassCastException; it gives a method code 0 request built from generateRequestBody, along
     * with its cache strategy.
     */
    public final <T> ProtoStuffRequest<T> buildRequest(String str, RequestConfig requestConfig, HashMap<String, String> hashMap) {
        ProtoStuffRequest<T> protoStuffRequest;
        if (requestConfig instanceof CoinItem) {
            protoStuffRequest = new ProtoStuffRequest<>(1, requestConfig.getUrl());
            CoinItem coinItem = (CoinItem) requestConfig;
            protoStuffRequest.setEnableGzip(coinItem.gzip());
            RequestBody requestBody = coinItem.getRequestBody();
            if (requestBody != null) {
                protoStuffRequest.setRequestBody(requestBody);
            }
        } else {
            GetRequestConfig getRequestConfig = (GetRequestConfig) requestConfig;
            protoStuffRequest = new ProtoStuffRequest<>(0, getRequestConfig.generateRequestBody());
            protoStuffRequest.setCacheStragegy(getRequestConfig.cacheStrategy());
        }
        // The extra cache key and result class are set for both request shapes, before any
        // encryption header is added.
        protoStuffRequest.addExtCacheKey(requestConfig.getCacheKey());
        protoStuffRequest.setResponseClass(requestConfig.getResultDtoClass());
        // Encryption headers are added only when the config asks for them and the key manager
        // exists. Otherwise the request goes out without them.
        if (requestConfig.needEncrypt() && AesKeyManager.getInstance() != null) {
            // without a session ticket the encrypt key is sent RSA-encrypted
            if (TextUtils.isEmpty(AesKeyManager.getInstance().getSessionTicket())) {
                protoStuffRequest.addHeader("X-Key", RsaCipher.encryptWithPublicKey(requestConfig.getEncryptKey(), AesKeyManager.getInstance().getRsaPubKey()));
            } else {
                protoStuffRequest.addHeader("X-Session-Ticket", AesKeyManager.getInstance().getSessionTicket());
            }
            // The encrypt key is passed to setCacheKey in both branches, after addExtCacheKey
            // above.
            protoStuffRequest.setCacheKey(requestConfig.getEncryptKey());
        }
        // Caller header values are URL-encoded as UTF-8; for example "a b" becomes "a+b". If
        // encoding throws, the raw value from the first lookup is sent instead.
        if (hashMap != null) {
            for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                String str2 = hashMap.get(entry.getKey());
                try {
                    str2 = URLEncoder.encode(hashMap.get(entry.getKey()), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                protoStuffRequest.addHeader(entry.getKey(), str2);
            }
        }
        if (str != null) {
            protoStuffRequest.setTag(str);
        }
        // Version code and name are stamped on every built request. executeNetwork stamps them
        // again on whatever request it runs.
        protoStuffRequest.setVersion(AppContextUtil.getVersionCode(this.context), AppContextUtil.getVersionName(this.context));
        return protoStuffRequest;
    }

    public final Context getContext() {
        return this.context;
    }

    public final RequestDispatcher getDispatcher() {
        return this.dispatcher;
    }

    /**
     * Builds the request, copies the config's extra header map into request extras rather than
     * headers, then runs it synchronously. The result is cast unchecked to T, and network failures
     * surface as NetWorkError.
     */
    public <T> T request(String str, RequestConfig requestConfig, HashMap<String, String> hashMap) throws NetWorkError {
        ProtoStuffRequest buildRequest = buildRequest(str, requestConfig, hashMap);
        HashMap<String, String> extraHeader = requestConfig.getExtraHeader();
        if (extraHeader != null) {
            Iterator<String> it = requestConfig.getExtraHeader().keySet().iterator();
            while (it.hasNext()) {
                String next = it.next();
                buildRequest.addExtra(next, extraHeader.get(next));
            }
        }
        return (T) executeNetwork(buildRequest);
    }

    public <T> T executeNetwork(BaseRequest<T> request) throws NetWorkError {
        request.setVersion(AppContextUtil.getVersionCode(this.context), AppContextUtil.getVersionName(this.context));
        // A new executor is made for each call but shares this engine's dispatcher and cache
        // provider. It may return a cached response when the network call fails.
        return new NetworkExecutor<>(this.dispatcher, this).getData(request);
    }

    /**
     * Reads only from cache kind 1, with no network call. A cache miss passes null to
     * parseNetworkResponse.
     */
    public <T> T requestCached(String str, RequestConfig requestConfig, HashMap<String, String> hashMap) {
        ProtoStuffRequest buildRequest = buildRequest(str, requestConfig, hashMap);
        return (T) buildRequest.parseNetworkResponse((NetworkResponse) getCacheManager(1).get(buildRequest.getCacheKey(buildRequest.getOriginUrl())));
    }

    public <T> T parseCached(BaseRequest<T> baseRequest) {
        // The version is stamped first, as executeNetwork does, before the stored entry for the
        // request's origin URL is parsed.
        baseRequest.setVersion(AppContextUtil.getVersionCode(this.context), AppContextUtil.getVersionName(this.context));
        return baseRequest.parseNetworkResponse((NetworkResponse) getCacheManager(1).get(baseRequest.getCacheKey(baseRequest.getOriginUrl())));
    }

    /**
     * Interceptors go straight to the shared dispatcher, so they apply to every request this
     * engine runs afterwards.
     */
    public void addListener(RequestInterceptor requestInterceptor) {
        this.dispatcher.addInterceptor(requestInterceptor);
    }

    public DefaultHttpEngine(Context context, CacheManager cacheEngine) throws Exception {
        // Uses the given cache directly, with no provider.
        this(context, null, cacheEngine);
    }

    public DefaultHttpEngine(Context context, CacheProvider provider) throws Exception {
        // Leaves the cache null so that the provider is asked on first use.
        this(context, provider, null);
    }

    /**
     * A null context throws before any other setup. The dispatcher is created with this engine
     * before cacheEngine and provider are assigned, so a cache requested during create comes back
     * null. RemoteConfigHolder gets the engine only after all fields are set.
     */
    private DefaultHttpEngine(Context context, CacheProvider provider, CacheManager cacheEngine) throws Exception {
        this.context = context;
        if (context == null) {
            throw new Exception("context cannot be null");
        }
        AesKeyManager.init(context);
        NetStatusManager.getInstance(context).fetchNetSsid();
        this.dispatcher = RequestDispatcherFactory.getInstance().create((CacheManagerProvider) this);
        this.cacheEngine = cacheEngine;
        this.provider = provider;
        RemoteConfigHolder.register(this);
    }

}

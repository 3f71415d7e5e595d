/*
 * Keeps caches per category in concurrent maps and creates each one once, on first request, in a
 * directory derived from the category. It registers itself for system memory callbacks in
 * initial(). Low-memory or background-level events drop the named and sized maps. A milder
 * UI-hidden event halves each BaseCache held in namedCaches.
 */
package app.cache3;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.nearme.common.util.AppContextUtil;
import com.nearme.common.util.DeviceUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.cache2.BaseCache;

/**
 * 实现缓存管理器
 */
public class CacheManager implements CacheProvider, ComponentCallbacks2 {

    /**
     * 缓存集合
     */
    private final ConcurrentHashMap<String, Cache> namedCaches = new ConcurrentHashMap<>();

    /**
     * 缓存体系
     */
    private final ConcurrentHashMap<String, Cache> sizedCaches = new ConcurrentHashMap<>();

    /**
     * 目录caches
     */
    private final ConcurrentHashMap<String, Cache> dirCaches = new ConcurrentHashMap<>();

    private Context context;

    /**
     * 创建缓存
     * @param filePath 目录
     * @param maxSize 最大缓存byte
     * @param isobj 是否是obj转换器
     */
    private Cache createCache(String filePath,final int maxSize, boolean isobj) {
        // Zero means use the default of 60*1024*1024 = 62,914,560 bytes; any other value,
        // including a negative one, is passed through unchanged.
        int maxSizel = 0 == maxSize ? 60 * 1024 * 1024 : maxSize;
        return new CacheImpl(filePath,maxSizel,isobj);
    }

    private Cache createSizedCache(String filePath, final int sizedExpireTime, final int sizedMaxSize) {
        int sizedMaxSizel = 0 == sizedMaxSize ? 60 * 1024 * 1024 : sizedMaxSize;
        // Zero picks 10*1024*1024 as the expire time; the values go to the (path, expireTime,
        // maxSize) constructor in that order.
        int sizedExpireTimel = 0 == sizedExpireTime ? 10 * 1024 * 1024 : sizedExpireTime;
        return new CacheImpl(filePath,sizedExpireTimel,sizedMaxSizel);
    }

    private String cacheDirPath(String catgory){
        // Maps the category to an absolute path under the app's cache directory; CacheImpl decides
        // later whether that path is usable.
        return DeviceUtil.getCacheDir(AppContextUtil.getAppContext(),catgory).getAbsolutePath();
    }

    @Override
    public Cache getCache(String catgory) {
        // The sizes apply only when the category is first created; later calls return the cache
        // already stored in sizedCaches.
        return obtainSizedCache(catgory,10 * 1024 * 1024,  60 * 1024 * 1024);
    }

    public Cache obtainCache(String catgory,int maxSize,boolean isobj) {
        if (TextUtils.isEmpty(catgory)) {
            return null;
        }
        // The lock-free read serves the common case; the synchronized re-check ensures that two
        // threads racing on a new category create only one cache.
        Cache cache = dirCaches.get(catgory);
        if (null != cache) {
            return cache;
        }
        // maxSize and isobj only take effect on the call that creates the category's cache.
        synchronized (dirCaches) {
            cache = dirCaches.get(catgory);
            if (null == cache) {
                cache = createCache(cacheDirPath(catgory),maxSize,isobj);
                dirCaches.put(catgory, cache);
            }
        }
        return cache;
    }

    public Cache obtainSizedCache(String catgory, int sizedExpireTime, int sizedMaxSize) {
        if (TextUtils.isEmpty(catgory)) {
            return null;
        }
        Cache cache = sizedCaches.get(catgory);
        if (null != cache) {
            return cache;
        }
        synchronized (sizedCaches) {
            cache = sizedCaches.get(catgory);
            if (null == cache) {
                cache = createSizedCache(cacheDirPath(catgory),sizedExpireTime,sizedMaxSize);
                sizedCaches.put(catgory, cache);
            }
        }
        return cache;
    }

    /**
     * Only dirCaches is affected; sized caches for the same category remain.
     */
    public void removeCache(String category) {
        dirCaches.remove(category);
    }

    public void trimMemory(int level) {
        // TRIM_MEMORY_BACKGROUND is a higher level than TRIM_MEMORY_UI_HIDDEN, so background and
        // more severe levels clear everything, UI-hidden up to background trims, and lower levels
        // do nothing.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            clearAll();
        }else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            for (Map.Entry<String, Cache> entry : namedCaches.entrySet()
                    ) {
                Cache baseCache = entry.getValue();
                if (baseCache instanceof BaseCache) {
                    BaseCache cacheStore = (BaseCache) baseCache;
                    // Example: a cache holding 8,000,000 bytes is trimmed to below 4,000,000.
                    cacheStore.trimToSize(cacheStore.size() / 2L);
                }
            }
        }
    }

    public void clearAll() {
        // Clears only namedCaches and sizedCaches, so dirCaches entries survive; System.gc is just
        // a request to collect.
        namedCaches.clear();
        sizedCaches.clear();
        System.gc();
    }

    /**
     * Memory callbacks arrive only after this has been called with a Context.
     */
    public void initial(Context context){
        this.context = context;
        context.registerComponentCallbacks(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
        clearAll();
    }

    @Override
    public void onTrimMemory(int level) {
        trimMemory(level);
    }
}

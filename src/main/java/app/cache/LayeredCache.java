/*
 * Two-level cache that puts a soft-reference LRU memory layer in front of the inherited disk
 * cache. Reads check memory first and copy disk hits into memory, while writes, clears and
 * configuration go to both layers and trimming shrinks only the memory layer.
 */
package app.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger;
import app.cache.reference.SoftLruCache;
import app.cache2.CacheCodec;
import app.cache.config.CacheConfig;
import app.cache.entry.CacheEntry;

/**
 * 分级缓存
 * @property [memoryCache]
 */
public class LayeredCache extends DiskCache {
    // 缓存操作计数器，用于统计
    private int requestCount;

    // 命中计数器，用于统计
    private int memoryHitCount;

    // 内存缓存
    private SoftLruCache memoryCache;

    public LayeredCache(CacheCodec codec) {
        super(codec);
        memoryCache = new SoftLruCache(codec);
    }

    @Override
    public void flush() {
        memoryCache.onReset();
        super.flush();
    }

    @Override
    public void trim(long maxLocalCacheSize) {
        beforeTrim();
        memoryCache.trimToSize(maxLocalCacheSize);
        afterTrim();
    }

    @Override
    public void clear() {
        memoryCache.clear();
        super.clear();
    }

    @Override
    public void configure(CacheConfig config) {
        memoryCache.applyConfig(config);
        super.configure(config);
    }

    @Nullable
    @Override
    protected CacheEntry getEntry(String key) {
        // Counts every lookup, and together with memoryHitCount gives the memory hit ratio: for
        // example, 8 hits in 10 requests is 80%.
        requestCount++;

        CacheEntry entry = memoryCache.readEntry(key);
        if (entry == null) {
            Logger.log("cache_log", "get cache from disk : " + key);
            entry = super.getEntry(key);
            if (entry != null) {
                // Copies a disk hit into memory so the next read of the same key is served from
                // there, while a disk miss returns null and nothing is cached.
                memoryCache.put(key, entry);
            }
        } else {
            memoryHitCount++;
            Logger.log("cache_log", "get cache from memory : " + key);
        }

        return entry;
    }

    @Override
    protected boolean containsKey(String key) {
        return memoryCache.isCached(key) || (super.containsKey(key));
    }

    @Override
    public void put(@NonNull String key, @NonNull CacheEntry entry) {
        memoryCache.put(key, entry);
        super.put(key, entry);
    }
}

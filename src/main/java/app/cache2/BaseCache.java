/*
 * Public put and get pass keys through the codec's keyToString and values through store and
 * getEntry, down to the subclass hooks putEntry and readEntry. configure goes through applyConfig,
 * which a subclass overrides to read its own settings after calling this one. flush calls onReset,
 * and trim calls trimToSize between the beforeTrim and afterTrim hooks, which do nothing here.
 */
package app.cache2;

import app.cache.config.CacheConfig;
import app.cache.entry.CacheEntry;
import app.cache3.Cache;

/**
 * Base of the cache layers: turns keys and values into stored entries through the codec, stamps
 * the expire time from the config, and leaves storage to the layer (memory or disk).
 */
public abstract class BaseCache implements Cache {
    private final CacheCodec codec;

    /**
     * Milliseconds added to the current time at each store; zero or less leaves entries with
     * expireAt 0, which never expire.
     */
    private long expireTime;

    public BaseCache(CacheCodec codec) {
        this.codec = codec;
    }

    public abstract long size();

    public abstract void trimToSize(long newSize);

    public abstract void clear();

    public abstract void onReset();

    public abstract CacheEntry readEntry(String key);

    protected abstract boolean isCached(String key);

    public abstract void putEntry(String key, CacheEntry value);

    public void applyConfig(CacheConfig config) {
        expireTime = config.getExpireTime();
    }

    public void configure(CacheConfig config) {
        applyConfig(config);
    }

    public void flush() {
        onReset();
    }

    public void trim(long maxSize) {
        beforeTrim();
        trimToSize(maxSize);
        afterTrim();
    }

    protected CacheEntry getEntry(String key) {
        return readEntry(key);
    }

    protected boolean containsKey(String key) {
        return isCached(key);
    }

    public void put(String key, CacheEntry entry) {
        putEntry(key, entry);
    }

    protected void beforeTrim() {
    }

    protected void afterTrim() {
    }

    protected void beforeClear() {
    }

    protected void afterClear() {
    }

    @SuppressWarnings("unchecked")
    protected <K> String keyToString(K key) {
        return codec.keyToString(key);
    }

    /**
     * The priority reaches the codec as its mode; BinaryCacheConverter and ObjectCacheConverter
     * ignore it.
     */
    @Override
    public <K> void putWithPriority(K key, K value, int priority) {
        store(key, value, priority);
    }

    @Override
    public <K, V> void put(K key, V value) {
        store(key, value, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <K, V> V get(K key) {
        CacheEntry entry = getEntry(keyToString(key));
        // Checked here as well, so a stale entry is a miss whatever readEntry returns.
        if (entry == null || entry.isExpired()) {
            return null;
        }
        return (V) codec.fromRecord(entry);
    }

    @SuppressWarnings("unchecked")
    private void store(Object key, Object value, int mode) {
        CacheEntry entry = codec.toRecord(value, mode);
        // Example: expireTime 60000 stored at time T gives expireAt T+60000, and a get after that
        // time returns null.
        if (expireTime > 0) {
            entry.setExpireAt(System.currentTimeMillis() + expireTime);
        }
        put(keyToString(key), entry);
    }
}

/*
 * Holds CacheEntry values in memory under a byte budget. A put stores the value in both a
 * weak-value map and an access-ordered map of soft references, and a read tries the weak map
 * first. A put that would reach the budget first drops least-recently-accessed soft entries until
 * the total is under 90% of it. Because the garbage collector can clear either tier, cleanQueue
 * runs at the start of most operations so the soft map and currentSize catch up before any lookup
 * or size check.
 */
package app.cache.reference;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.cache.config.CacheConfig;
import app.cache.entry.CacheEntry;
import app.cache2.BaseCache;
import app.cache2.CacheCodec;

/**
 * Two tiers: a weak map for quick hits, and soft references in an access-ordered map for LRU
 * eviction. currentSize sums the sizes recorded when entries were put. This class
 * has no locking of its own.
 */
public class SoftLruCache extends BaseCache {
    /**
     * Access order means iteration runs from the least recently read or written key to the most
     * recent, which is the order trimToSize evicts in.
     */
    private final Map<String, SoftEntry<String, CacheEntry>> softEntries;
    /**
     * Every SoftEntry is registered here, so the GC enqueues it when it clears the referent and
     * cleanQueue can find its map slot.
     */
    private ReferenceQueue<CacheEntry> queue;
    private WeakValueMap<String, CacheEntry> weakCache;
    private long currentSize;
    private long initialMaxSize = 5 * 1024 * 1024;
    private long maxSize = initialMaxSize;
    private int requestCount;
    private int hitCount;

    public SoftLruCache(CacheCodec codec) {
        this(codec, 5 * 1024 * 1024);
    }

    public SoftLruCache(CacheCodec codec, int maxSize) {
        super(codec);

        softEntries = new LinkedHashMap<String, SoftEntry<String, CacheEntry>>(16,
                0.75f, // rehash的因子，超过这个因子就重组
                true);// 采用访问排序
        queue = new ReferenceQueue<>();
        weakCache = new WeakValueMap<>();

        currentSize = 0;

        initialMaxSize = maxSize;
        this.maxSize = maxSize;

        requestCount = hitCount = 0;
    }

    /**
     * Drops map entries whose referents the GC cleared. Their size can no longer be read, so
     * currentSize is reduced by the size recorded at put.
     */
    private void cleanQueue() {
        SoftEntry<String, CacheEntry> entry;
        while ((entry = (SoftEntry<String, CacheEntry>) queue.poll()) != null) {
            // The two-argument remove only drops the slot if it still holds this exact reference;
            // a slot that a later put replaced is left alone, so its size is not subtracted twice.
            if (softEntries.remove(entry.key, entry)) {
                currentSize -= entry.size;
            }
        }
    }

    private CacheEntry peekValue(String key) {
        cleanQueue();
        SoftEntry<String, CacheEntry> entry = softEntries.get(key);
        return entry != null ? entry.get() : null;
    }

    private void ensureCapacity(int newItemSize) {
        cleanQueue();
        // Example: with maxSize 5,242,880, currentSize 5,000,000 and a 300,000-byte item, the sum
        // reaches the limit, so entries are trimmed until the total is below 4,718,592 (90%).
        if (currentSize + newItemSize < maxSize) {
            return;
        }
        long newMaxSize = (long) (maxSize * 0.9f);
        trimToSize(newMaxSize);
    }

    @Override
    public long size() {
        return currentSize;
    }

    @Override
    public void trimToSize(long newSize) {
        // No-op when already under the target; otherwise each entry removed from the eldest end
        // lowers currentSize, and the loop stops as soon as it drops below newSize or the map is
        // empty.
        if (currentSize < newSize) {
            return;
        }

        Iterator<Map.Entry<String, SoftEntry<String, CacheEntry>>> iter = softEntries.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, SoftEntry<String, CacheEntry>> entry = iter.next();
            // A live value supplies its current size; a cleared one falls back to the size
            // recorded at put.
            CacheEntry dataCache = entry.getValue().get();
            if(null != dataCache){
                currentSize -= dataCache.getSize();
            } else {
                currentSize -= entry.getValue().size;
            }
            iter.remove();
            if (currentSize < newSize) {
                break;
            }
        }
    }

    @Override
    public void clear() {
        beforeClear();
        softEntries.clear();
        weakCache.clear();
        currentSize = 0;
        afterClear();
    }

    @Override
    public void onReset() {
    }

    @Override
    public void applyConfig(CacheConfig config) {
        super.applyConfig(config);

        // Only a positive configured size replaces maxSize; zero or negative keeps the current
        // limit, and initialMaxSize is never changed here.
        if (config.getMaxSize() > 0) {
            this.maxSize = config.getMaxSize();
        }

    }

    @Override
    public CacheEntry readEntry(String key) {
        CacheEntry entry;

        requestCount++;
        cleanQueue();
        // 先看弱引用是否存在
        entry = weakCache.get(key);
        // A weak-tier hit returns without the expiry check and without touching the soft map's
        // access order.
        if (entry != null) {
            hitCount++;
            return entry;
        }
        // 再看软引用
        entry = peekValue(key);
        // An expired soft value is removed and reported as a miss, so it also counts as a request
        // without a hit.
        if (null != entry && entry.isExpired()) {
            evict(key);
            return null;
        }
        if (entry != null) {
            hitCount++;
        }
        return entry;
    }

    @Override
    public boolean isCached(String key) {
        cleanQueue();
        // The get inside peekValue moves the key to the most-recent end, so checking a key
        // protects it from the next trim; the weak tier is not consulted here.
        CacheEntry entry = peekValue(key);
        return entry != null && !entry.isExpired();
    }

    @Override
    public void putEntry(String key, CacheEntry value) {
        // The weak tier is written before any trimming, so the new value stays reachable there
        // even if the soft map is trimmed.
        weakCache.put(key, value);

        cleanQueue();
        ensureCapacity(value.getSize());

        // ensureCapacity runs first and may already have removed this key, in which case the full
        // new size is simply added.
        if (!softEntries.containsKey(key)) {
            currentSize += value.getSize();
        } else {
            CacheEntry oldEntry = peekValue(key);
            SoftEntry<String, CacheEntry> oldSoft = softEntries.get(key);
            // The old size comes from the referent, or from the size recorded at put once it is cleared.
            if (oldEntry != null) {
                currentSize -= oldEntry.getSize();
            } else if (oldSoft != null) {
                currentSize -= oldSoft.size;
            }
            // Example: replacing a 100-byte entry with a 150-byte one subtracts 100 and adds 150,
            // a net change of +50.
            currentSize += value.getSize();
        }
        SoftEntry<String, CacheEntry> softEntry = new SoftEntry<>(key, value, queue);
        // Recording the size lets cleanQueue and trimToSize subtract the right amount after the
        // referent is gone.
        softEntry.size = value.getSize();
        softEntries.put(key, softEntry);
    }

    public <K> boolean contains(K key) {
        String keyStr = keyToString(key);
        return isCached(keyStr);
    }

    protected void evict(String key) {
        cleanQueue();
        CacheEntry removed = peekValue(key);
        // Only a still-live value is removed here; a cleared one stays until cleanQueue sees its
        // reference on the queue.
        if (removed != null) {
            currentSize -= removed.getSize();
            softEntries.remove(key);
        }
    }

    /**
     * 方便删除 ，key target
     *
     * @param <K>
     * @param <V>
     */
    private static class SoftEntry<K, V> extends SoftReference<V> {
        /**
         * Keeping the key on the reference lets cleanQueue locate the map slot from the queued
         * reference alone.
         */
        public K key;

        /**
         * Size counted into currentSize when the entry was put.
         */
        public long size;

        public SoftEntry(K key, V referent, ReferenceQueue<V> q) {
            super(referent, q);
            this.key = key;
        }
    }
}

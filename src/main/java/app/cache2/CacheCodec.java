/*
 * Converts values to and from CacheEntry records, and keys to strings.
 */
package app.cache2;

import app.cache.entry.CacheEntry;

public interface CacheCodec<K, V> {
    CacheEntry toRecord(V value, int mode);

    V fromRecord(CacheEntry cacheEntry);

    String keyToString(K key);
}

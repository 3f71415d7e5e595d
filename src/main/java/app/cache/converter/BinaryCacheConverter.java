/*
 * Puts byte arrays into entries and returns them as they are; mode is ignored and any other value
 * fails the cast.
 */
package app.cache.converter;

import app.cache.entry.CacheEntry;

/**
 * Stores byte arrays as they are.
 */
public class BinaryCacheConverter extends CacheConverter {
    @Override
    public CacheEntry toRecord(Object value, int mode) {
        return new CacheEntry((byte[]) value);
    }

    @Override
    public Object fromRecord(CacheEntry cacheEntry) {
        return cacheEntry.getData();
    }
}

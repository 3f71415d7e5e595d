package app.cache.converter;

import app.cache2.CacheCodec;

/**
 * Base of the converters that CacheImpl picks from: keys are stored under their string form.
 */
public abstract class CacheConverter implements CacheCodec<Object, Object> {
    @Override
    public String keyToString(Object key) {
        return String.valueOf(key);
    }
}

/*
 * Maps string keys to transcoders and answers which ones turn a data class into a result class.
 * All public methods hold the registry lock. Both lookups walk the keys in their current order,
 * then each key's entries, and filter them with Entry.matches.
 */
package engine.registry;

import resource.ResourceTranscoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Transcoder registry that groups entries by string key.
 * <p>
 * Entries for the same key keep registration order. Lookups return matching entries from all keys,
 * walking the keys in their current order.
 */
public class ConverterRegistry {

    /**
     * Order in which lookups visit keys; a key is appended the first time it gets an entry and
     * moves only through setKeyOrder.
     */
    private final List<String> keys = new ArrayList<String>();
    private final Map<String, List<Entry<?, ?>>> entriesByKey = new HashMap<String, List<Entry<?, ?>>>();

    /**
     * A new key goes to the end of the walk order, so its entries come after those of every key
     * already in the list.
     */
    private synchronized List<Entry<?, ?>> getOrCreateEntries(String key) {
        if (!keys.contains(key)) {
            keys.add(key);
        }

        List<Entry<?, ?>> entries = entriesByKey.get(key);
        if (entries == null) {
            entries = new ArrayList<Entry<?, ?>>();
            entriesByKey.put(key, entries);
        }
        return entries;
    }

    public synchronized <T, R> void register(
            String key,
            ResourceTranscoder<T, R> transcoder,
            Class<T> dataClass,
            Class<R> transcodeClass
    ) {
        getOrCreateEntries(key).add(new Entry<T, R>(dataClass, transcodeClass, transcoder));
    }

    public synchronized <T, R> List<ResourceTranscoder<T, R>> getTranscoders(Class<T> dataClass, Class<R> transcodeClass) {
        List<ResourceTranscoder<T, R>> transcoders = new ArrayList<ResourceTranscoder<T, R>>();
        for (String key : keys) {
            List<Entry<?, ?>> entries = entriesByKey.get(key);
            // Keys named in setKeyOrder but never registered have no list and are skipped.
            if (entries == null) {
                continue;
            }

            for (Entry<?, ?> rawEntry : entries) {
                @SuppressWarnings("unchecked")
                Entry<T, R> entry = (Entry<T, R>) rawEntry;
                if (entry.matches(dataClass, transcodeClass)) {
                    transcoders.add(entry.transcoder);
                }
            }
        }

        return transcoders;
    }

    public synchronized <T, R> List<Class<R>> getTranscodeClasses(Class<T> dataClass, Class<R> transcodeClass) {
        List<Class<R>> transcodeClasses = new ArrayList<Class<R>>();
        for (String key : keys) {
            List<Entry<?, ?>> entries = entriesByKey.get(key);
            if (entries == null) {
                continue;
            }

            for (Entry<?, ?> rawEntry : entries) {
                @SuppressWarnings("unchecked")
                Entry<T, R> entry = (Entry<T, R>) rawEntry;
                // Each result class is added once, at the point where it first matches.
                if (entry.matches(dataClass, transcodeClass) && !transcodeClasses.contains(entry.transcodeClass)) {
                    transcodeClasses.add(entry.transcodeClass);
                }
            }
        }

        return transcodeClasses;
    }

    /**
     * Listed keys come first in the given order, then previously known keys that were not listed,
     * in their old order: keys [a, b, c] with order [c, x] become [c, x, a, b].
     */
    public synchronized void setKeyOrder(List<String> keyOrder) {
        List<String> previousOrder = new ArrayList<String>(keys);
        keys.clear();
        keys.addAll(keyOrder);
        for (String previousKey : previousOrder) {
            if (!keyOrder.contains(previousKey)) {
                keys.add(previousKey);
            }
        }
    }

    private static class Entry<T, R> {
        private final Class<T> dataClass;
        final Class<R> transcodeClass;
        final ResourceTranscoder<T, R> transcoder;

        public Entry(Class<T> dataClass, Class<R> transcodeClass, ResourceTranscoder<T, R> transcoder) {
            this.dataClass = dataClass;
            this.transcodeClass = transcodeClass;
            this.transcoder = transcoder;
        }

        /**
         * Matches when the queried data class is this entry's data class or a subclass of it, and
         * this entry's result class is the requested one or a subclass of it; an entry from Object
         * to String matches a query from Integer to CharSequence.
         */
        public boolean matches(Class<?> dataClass, Class<?> transcodeClass) {
            return this.dataClass.isAssignableFrom(dataClass)
                    && transcodeClass.isAssignableFrom(this.transcodeClass);
        }
    }
}

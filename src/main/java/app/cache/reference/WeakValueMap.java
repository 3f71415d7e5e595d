package app.cache.reference;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values are held weakly and stay only while strongly reachable elsewhere. All public methods lock
 * on this object.
 */
public class WeakValueMap<K, V> {
    private Map<K, WeakEntry<K, V>> entries;
    private ReferenceQueue<V> queue;

    public WeakValueMap() {
        entries = new LinkedHashMap<K, WeakEntry<K, V>>();
        queue = new ReferenceQueue<V>();
    }

    /**
     * Called only under the lock taken by get and put.
     */
    private void cleanQueue() {
        WeakEntry<K, V> entry;
        while ((entry = (WeakEntry<K, V>) queue.poll()) != null) {
            entries.remove(entry.key, entry);
        }
    }

    public synchronized void clear() {
        entries.clear();
        // A fresh queue means references created before the clear are never polled, so they cannot
        // remove entries added afterwards.
        queue = new ReferenceQueue<>();
    }

    /**
     * Returns the value of the mapping with the specified key.
     *
     * @param key the key.
     * @return the value of the mapping with the specified key, or {@code null}
     *         if no mapping for the specified key is found.
     */
    public synchronized V get(K key) {
        cleanQueue();
        WeakEntry<K, V> entry = entries.get(key);
        // Null both for an absent key and for a collected value.
        return entry == null ? null : entry.get();
    }

    public synchronized V put(K key, V value) {
        cleanQueue();
        // Returns the previous value only if it is still reachable.
        WeakEntry<K, V> entry = entries.put(key, new WeakEntry<K, V>(key, value, queue));
        return entry == null ? null : entry.get();
    }

    private static class WeakEntry<K, V> extends WeakReference<V> {
        K key;

        public WeakEntry(K key, V referent, ReferenceQueue<V> queue) {
            super(referent, queue);
            this.key = key;
        }
    }
}

/*
 * Caches one LoadPath for each combination of data, resource and transcode class, including a
 * marker for combinations known to have no path. getLoadPath fills a reusable key and reads the
 * map under its lock. putLoadPath stores a fresh key and turns a null path into the empty marker,
 * which callers recognise with isEmptyPath.
 */
package engine.registry;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.transcode.UnitTranscoder;

import key.MultiClassKey;

public class LoadPathCache {
    // Sentinel cached for class combinations that have no load path.
    private static final LoadPath<?, ?, ?> emptyPath;

    static {
        // Every class is Object and the decode path gets an empty list and a UnitTranscoder, so
        // the marker describes no real conversion.
        Class dataClass = Object.class;
        Class resourceClass = Object.class;
        Class transcodeClass = Object.class;
        List list = Collections.emptyList();
        UnitTranscoder unitTranscoder = new UnitTranscoder<>();
        DecodePath decodePath = new DecodePath<>(dataClass, resourceClass, transcodeClass, list, unitTranscoder, null);
        Class emptyDataClass = Object.class;
        Class emptyResourceClass = Object.class;
        Class emptyTranscodeClass = Object.class;
        List singletonList = Collections.singletonList(decodePath);
        LoadPath loadPath = new LoadPath<>(emptyDataClass, emptyResourceClass, emptyTranscodeClass, singletonList, null);
        emptyPath = loadPath;
    }

    /**
     * Shared between threads, so every read and write synchronizes on this map.
     */
    private final androidx.collection.a_2<MultiClassKey, LoadPath<?, ?, ?>> loadPaths = new androidx.collection.a_2<>();
    // Lookup key reused between calls so a lookup does not allocate a new key each time.
    private final AtomicReference<MultiClassKey> keyHolder = new AtomicReference<>();

    private MultiClassKey obtainKey(Class<?> dataClass, Class<?> class2, Class<?> class3) {
        // Taking the key out with getAndSet(null) means two threads never fill the same instance;
        // a thread that finds none allocates its own.
        MultiClassKey multiClassKey = this.keyHolder.getAndSet(null);
        if (multiClassKey == null) {
            multiClassKey = new MultiClassKey();
        }
        multiClassKey.set(dataClass, class2, class3);
        return multiClassKey;
    }

    @SuppressWarnings("unchecked")
    public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> getLoadPath(Class<Data> dataClass, Class<TResource> class2, Class<Transcode> class3) {
        LoadPath<Data, TResource, Transcode> orDefault;
        MultiClassKey obtainKey = obtainKey(dataClass, class2, class3);
        synchronized (this.loadPaths) {
            orDefault = (LoadPath<Data, TResource, Transcode>) this.loadPaths.get(obtainKey);
        }
        // The key is handed back for the next call only after the read is done with it.
        this.keyHolder.set(obtainKey);
        return orDefault;
    }

    public boolean isEmptyPath(LoadPath<?, ?, ?> path) {
        return emptyPath.equals(path);
    }

    public void putLoadPath(Class<?> dataClass, Class<?> class2, Class<?> class3, LoadPath<?, ?, ?> path) {
        LoadPath<?, ?, ?> loadPath = path;
        synchronized (this.loadPaths) {
            androidx.collection.a_2<MultiClassKey, LoadPath<?, ?, ?>> cache = this.loadPaths;
            // A new key is stored instead of the reusable one, because obtainKey rewrites that
            // instance on each later lookup and would change a key already in the map.
            MultiClassKey multiClassKey = new MultiClassKey(dataClass, class2, class3);
            if (loadPath == null) {
                loadPath = LoadPathCache.emptyPath;
            }
            cache.put(multiClassKey, loadPath);
        }
    }
}

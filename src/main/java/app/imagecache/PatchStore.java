package app.imagecache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.heytap.nearx.dynamicui.internal.dynamicview.load.config.RapidDynamicuiInfo;

/**
 * The dynamic UI files that a hot reload or an update has delivered, by file name. Readers look
 * here before the bundled assets; while an update runs (beginUpdate to endUpdate) they wait.
 */
public final class PatchStore {

    public static class FileEntry {
        public String name;
        public byte[] content;
    }

    private static final PatchStore instance = new PatchStore();

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private PatchStore() {
    }

    public static PatchStore getInstance() {
        return instance;
    }

    /**
     * Starts a new set-up with no delivered files.
     */
    public void init(RapidDynamicuiInfo info) {
        clear();
    }

    /**
     * Returns the delivered bytes of the named file, or null when only the bundled copy exists.
     * The type (0 layout, 2 image) tells what the caller reads; files are found by name alone.
     */
    public byte[] findBytes(String name, int type) {
        if (name == null) {
            return null;
        }
        lock.readLock().lock();
        try {
            return files.get(name);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void beginUpdate() {
        lock.writeLock().lock();
    }

    public void endUpdate() {
        lock.writeLock().unlock();
    }

    public void clear() {
        lock.writeLock().lock();
        try {
            files.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Replaces the delivered files with the given ones.
     */
    public void updateFiles(List<FileEntry> entries) {
        lock.writeLock().lock();
        try {
            files.clear();
            for (FileEntry entry : entries) {
                if (entry.name != null && entry.content != null) {
                    files.put(entry.name, entry.content);
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }
}

/*
 * Tracks a set of files with expected hashes and asks a listener to sync each one still pending.
 * The constructor marks every valid name-hash pair as pending with an empty string. sync reports
 * completion at once when nothing is pending; otherwise it calls the listener for each pending
 * file.
 */
package app.update;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ResourceSyncTask {
    private Map<String, String> pendingFiles = new ConcurrentHashMap<>();
    private Map<String, String> expectedHashes = new ConcurrentHashMap<>();
    private Map<String, String> extras = new ConcurrentHashMap<>();

    private ResourceSyncTask.SyncListener syncListener = null;

    Lock lock = new ReentrantLock();

    /**
     * Set while sync dispatches, so a listener that calls sync again from inside onSync gets
     * false.
     */
    private volatile boolean syncing = false;

    public ResourceSyncTask(ResourceSyncTask.SyncListener syncListener, Map<String, String> fileHashes, Map<String, String> extras) {
        this.syncListener = syncListener;
        this.pendingFiles.clear();
        this.expectedHashes.clear();
        this.extras.clear();

        if (extras != null) {
            this.extras.putAll(extras);
        }

        if (fileHashes == null) {
            return;
        }

        // Pairs with a null name or hash are skipped, so they are neither tracked nor synced.
        for (Map.Entry<String, String> fileHash : fileHashes.entrySet()) {
            if (fileHash.getKey() == null || fileHash.getValue() == null) {
                continue;
            }

            expectedHashes.put(fileHash.getKey(), fileHash.getValue());
            pendingFiles.put(fileHash.getKey(), "");
        }

    }

    /**
     * Returns false without calling anything when a sync is already running, when callback is null
     * or when no listener was given.
     */
    public synchronized boolean sync(final ResourceSyncTask.SyncCallback callback) {
        if (syncing) return false;
        if (callback == null) return false;
        if (syncListener == null) {
            return false;
        }

        // 列表都有文件，直接回调true
        boolean allFiles = true;

        // A null or empty value counts as pending. With no valid pairs the loop finds nothing
        // pending, and the callback gets true with an empty map.
        for (Map.Entry<String, String> entry : pendingFiles.entrySet()) {
            if (entry.getValue() == null || entry.getValue().compareTo("") == 0) {
                allFiles = false;
                break;
            }
        }

        if (allFiles) {
            callback.onSyncComplete(true, pendingFiles);
            return true;
        }

        // 开始同步
        syncing = true;

        lock.lock();
        lock.unlock();

        for (Map.Entry<String, String> entry : pendingFiles.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            if (entry.getValue() != null && entry.getValue().compareTo("") != 0) {
                continue;
            }
           String md5 = expectedHashes.get(entry.getKey());
            if (md5 == null) {
                continue;
            }

            // onSync's result is not checked, and each call gets a new empty SyncItem.
            syncListener.onSync(entry.getKey(), md5, new ResourceSyncTask.SyncListener.SyncItem(){
            });
        }

        syncing = false;
        return true;
    }

    public static interface SyncCallback {
        void onSyncComplete(boolean success, Map<String, String> fileResult);
    }

    public static interface SyncListener {
        interface SyncItem {
        }

        /**
         * 同步单个文件
         *
         * @param filePath 文件名
         * @param md5Hash  md5 hash
         * @param syncItem 同步项
         */
        boolean onSync(String filePath, String md5Hash, SyncItem syncItem);
    }
}

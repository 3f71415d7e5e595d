/*
 * Sync listener that ignores every request and answers false from onSync.
 */
package app.update;

import java.util.ArrayList;

/**
 * 一个不做任何操作的默认监听器
 */
public class NoOpSyncListener implements ResourceSyncTask.SyncListener {
    public NoOpSyncListener() {
        new ArrayList();
    }

    @Override
    public boolean onSync(String path, String md5, ResourceSyncTask.SyncListener.SyncItem item) {
        return false;
    }
}

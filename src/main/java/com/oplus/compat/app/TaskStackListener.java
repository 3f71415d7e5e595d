/*
 * Receiver contract for the four task events the binder listener forwards; the snapshot is typed
 * Object, so implementers cast it.
 */
package com.oplus.compat.app;

import android.app.ActivityManager;

public interface TaskStackListener {
    void onTaskSnapshotChanged(int taskId, Object snapshot);

    void onActivityPinned(String packageName, int userId, int taskId, int stackId);

    void onActivityUnpinned();

    void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo);
}

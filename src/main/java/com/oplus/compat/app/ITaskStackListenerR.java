/*
 * Implementers receive task and activity events as plain method calls, identified by task, stack,
 * display and user ids together with RunningTaskInfo and ComponentName values. Stub adds only
 * asBinder, which returns the Stub itself, and declares no onTransact of its own. A subclass must
 * therefore implement every callback, and incoming transactions get Binder's default handling.
 */
package com.oplus.compat.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The system's task-stack listener on Android R, as the device maker's compat layer hands it to
 * the app; Stub is the local Binder that the system calls.
 */
public interface ITaskStackListenerR extends IInterface {
    void onTaskStackChanged();

    void onActivityPinned(String packageName, int userId, int taskId, int stackId);

    void onActivityUnpinned();

    void onActivityRestartAttempt(ActivityManager.RunningTaskInfo task, boolean homeTaskVisible, boolean clearedTask, boolean wasVisible);

    void onActivityForcedResizable(String packageName, int taskId, int reason);

    void onActivityDismissingDockedStack();

    void onActivityLaunchOnSecondaryDisplayFailed(ActivityManager.RunningTaskInfo taskInfo, int requestedDisplayId);

    void onActivityLaunchOnSecondaryDisplayRerouted(ActivityManager.RunningTaskInfo taskInfo, int requestedDisplayId);

    void onTaskCreated(int taskId, ComponentName componentName);

    void onTaskRemoved(int taskId);

    void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskRemovalStarted(ActivityManager.RunningTaskInfo taskInfo);

    void onTaskProfileLocked(int taskId, int userId);

    /**
     * The snapshot comes wrapped in TaskSnapshotNative, whose getSnapshot returns the object the
     * compat layer passed in.
     */
    void onTaskSnapshotChanged(int taskId, TaskSnapshotNative snapshot);

    void onTaskRequestedOrientationChanged(int taskId, int requestedOrientation);

    void onTaskDisplayChanged(int taskId, int newDisplayId);

    void onRecentTaskListUpdated();

    void onRecentTaskListFrozenChanged(boolean frozen);

    void onTaskFocusChanged(int taskId, boolean focused);

    void onActivityRequestedOrientationChanged(int taskId, int requestedOrientation);

    void onActivityRotation(int displayId);

    void onBackPressedOnTaskRoot(ActivityManager.RunningTaskInfo taskInfo);

    void onSingleTaskDisplayEmpty(int displayId);

    void onSingleTaskDisplayDrawn(int displayId);

    void onSizeCompatModeActivityChanged(int taskId, IBinder activityToken);

    abstract class Stub extends Binder implements ITaskStackListenerR {
        @Override
        public IBinder asBinder() {
            // A Stub is its own binder, so handing asBinder() to another party passes this very
            // object.
            return this;
        }
    }
}

/*
 * Binder task-stack listener that passes on four system task events to a plain TaskStackListener.
 * These are activity pinning, activity unpinning, task description changes and task snapshot
 * changes. Every other callback on the stub is implemented empty, so those events are received and
 * dropped. The listener's methods run on whatever thread the binder call arrives on.
 */
package com.oplus.compat.app;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.IBinder;

public class IActivityTaskManagerNative$TaskStackListenerR extends ITaskStackListenerR.Stub {
    /**
     * Receives the four forwarded events; given at construction.
     */
    private TaskStackListener listener;

    /**
     * The listener is used without a null check in the four forwarding methods, so it must be
     * non-null here or those events throw a NullPointerException.
     */
    public IActivityTaskManagerNative$TaskStackListenerR(TaskStackListener listener) {
        this.listener = listener;
    }

    /**
     * Empty bodies like this one acknowledge the binder call and discard the event; to handle one,
     * add a forwarding call and a matching method to TaskStackListener.
     */
    @Override
    public void onTaskStackChanged() {
    }

    @Override
    public void onActivityPinned(String packageName, int userId, int taskId, int stackId) {
        // Arguments pass through unchanged, with no filtering by user, task or stack.
        this.listener.onActivityPinned(packageName, userId, taskId, stackId);
    }

    @Override
    public void onActivityUnpinned() {
        this.listener.onActivityUnpinned();
    }

    @Override
    public void onActivityRestartAttempt(ActivityManager.RunningTaskInfo task, boolean homeTaskVisible, boolean clearedTask, boolean wasVisible) {
    }

    @Override
    public void onActivityForcedResizable(String packageName, int taskId, int reason) {
    }

    @Override
    public void onActivityDismissingDockedStack() {
    }

    @Override
    public void onActivityLaunchOnSecondaryDisplayFailed(ActivityManager.RunningTaskInfo taskInfo, int requestedDisplayId) {
    }

    @Override
    public void onActivityLaunchOnSecondaryDisplayRerouted(ActivityManager.RunningTaskInfo taskInfo, int requestedDisplayId) {
    }

    @Override
    public void onTaskCreated(int taskId, ComponentName componentName) {
    }

    @Override
    public void onTaskRemoved(int taskId) {
    }

    @Override
    public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) {
    }

    @Override
    public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) {
        // The task info object is handed over as received from the binder call.
        this.listener.onTaskDescriptionChanged(taskInfo);
    }

    @Override
    public void onTaskRemovalStarted(ActivityManager.RunningTaskInfo taskInfo) {
    }

    @Override
    public void onTaskProfileLocked(int taskId, int userId) {
    }

    @Override
    public void onTaskSnapshotChanged(int taskId, TaskSnapshotNative snapshot) {
        // The snapshot arrives as TaskSnapshotNative but the listener declares Object, so
        // receivers must cast it back to use it.
        this.listener.onTaskSnapshotChanged(taskId, snapshot);
    }

    @Override
    public void onTaskRequestedOrientationChanged(int taskId, int requestedOrientation) {
    }

    @Override
    public void onTaskDisplayChanged(int taskId, int newDisplayId) {
    }

    @Override
    public void onRecentTaskListUpdated() {
    }

    @Override
    public void onRecentTaskListFrozenChanged(boolean frozen) {
    }

    @Override
    public void onTaskFocusChanged(int taskId, boolean focused) {
    }

    @Override
    public void onActivityRequestedOrientationChanged(int taskId, int requestedOrientation) {
    }

    @Override
    public void onActivityRotation(int displayId) {
    }

    @Override
    public void onBackPressedOnTaskRoot(ActivityManager.RunningTaskInfo taskInfo) {
    }

    @Override
    public void onSingleTaskDisplayEmpty(int displayId) {
    }

    @Override
    public void onSingleTaskDisplayDrawn(int displayId) {
    }

    /**
     * Last empty override; size-compat changes are ignored like the other unforwarded events.
     */
    @Override
    public void onSizeCompatModeActivityChanged(int taskId, IBinder activityToken) {
    }
}

package com.oplus.compat.app;

/**
 * A task's snapshot as the compat layer passes it on; the listeners only hand it over.
 */
public class TaskSnapshotNative {
    private final Object snapshot;

    public TaskSnapshotNative(Object snapshot) {
        this.snapshot = snapshot;
    }

    public Object getSnapshot() {
        return snapshot;
    }
}

// Stand-in for the app market library's download states (not served).
package com.cdo.oaps.api.download;

public enum DownloadStatus {
    UNINITIALIZED,
    STARTED,
    PAUSED,
    FINISHED,
    INSTALLING,
    INSTALLED,
    FAILED,
    CANCEL;

    public int index() {
        return ordinal();
    }
}

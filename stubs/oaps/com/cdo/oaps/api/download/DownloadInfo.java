// Stand-in for the app market library's download progress (not served).
package com.cdo.oaps.api.download;

public class DownloadInfo {
    private final String pkgName;
    private final int status;
    private final float percent;
    private final long speed;
    private final long totalLength;
    private final int errorCode;

    public DownloadInfo(String pkgName, int status, float percent, long speed, long totalLength, int errorCode) {
        this.pkgName = pkgName;
        this.status = status;
        this.percent = percent;
        this.speed = speed;
        this.totalLength = totalLength;
        this.errorCode = errorCode;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getStatus() {
        return status;
    }

    public float getPercent() {
        return percent;
    }

    public long getSpeed() {
        return speed;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "DownloadInfo{pkgName=" + pkgName + ", status=" + status + ", percent=" + percent + "}";
    }
}

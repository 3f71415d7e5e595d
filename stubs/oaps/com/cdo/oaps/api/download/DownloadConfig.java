// Stand-in for the app market library's download settings (not served).
package com.cdo.oaps.api.download;

public class DownloadConfig {
    private String key;
    private String secret;
    private int maxCount = 1;
    private boolean isolatedDownload;
    private boolean autoDelApk;

    public DownloadConfig setKey(String key) {
        this.key = key;
        return this;
    }

    public DownloadConfig setSecret(String secret) {
        this.secret = secret;
        return this;
    }

    public DownloadConfig setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public DownloadConfig setIsolatedDownload(boolean isolated) {
        this.isolatedDownload = isolated;
        return this;
    }

    public DownloadConfig setAutoDelApk(boolean autoDel) {
        this.autoDelApk = autoDel;
        return this;
    }

    public String getKey() {
        return key;
    }
}

// Stand-in for the upgrade SDK's download request (not served).
package com.heytap.upgrade;

import com.heytap.upgrade.model.UpgradeInfo;

public class DownloadParam {
    private final String packageName;
    private final UpgradeInfo upgradeInfo;
    private final DownloadListener listener;

    public DownloadParam(String packageName, UpgradeInfo upgradeInfo, DownloadListener listener) {
        this.packageName = packageName;
        this.upgradeInfo = upgradeInfo;
        this.listener = listener;
    }

    public String getPackageName() {
        return packageName;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public DownloadListener getDownloadListener() {
        return listener;
    }
}

// Stand-in for the upgrade SDK's install request (not served).
package com.heytap.upgrade;

import com.heytap.upgrade.model.UpgradeInfo;

public class InstallParam {
    private final String packageName;
    private final UpgradeInfo upgradeInfo;
    private final Object resultCallback;

    public InstallParam(String packageName, UpgradeInfo upgradeInfo, Object resultCallback) {
        this.packageName = packageName;
        this.upgradeInfo = upgradeInfo;
        this.resultCallback = resultCallback;
    }

    public String getPackageName() {
        return packageName;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    @SuppressWarnings("unchecked")
    public <T> T getResultCallback() {
        return (T) resultCallback;
    }
}

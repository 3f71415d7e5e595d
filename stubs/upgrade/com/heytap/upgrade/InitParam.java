// Stand-in for the upgrade SDK's start settings (not served).
package com.heytap.upgrade;

import com.heytap.upgrade.enums.ServerType;

import java.io.File;

public class InitParam {
    protected boolean test;
    protected ServerType serverType = ServerType.SERVER_NORMAL;
    protected File downloadDir;
    protected Object upgradeInfoHolder;

    public boolean isTest() {
        return test;
    }

    public ServerType getServerType() {
        return serverType;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    @SuppressWarnings("unchecked")
    public <T> T getUpgradeInfoHolder() {
        return (T) upgradeInfoHolder;
    }
}

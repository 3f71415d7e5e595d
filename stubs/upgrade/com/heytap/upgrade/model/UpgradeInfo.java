// Stand-in for the upgrade SDK's check answer (not served). upgradeFlag 0 means no new version.
package com.heytap.upgrade.model;

import java.util.Collections;
import java.util.List;

public class UpgradeInfo {
    public int upgradeFlag;
    public String versionName;
    public long downloadFileSize;
    public long apkFileSize;
    public String md5;
    public List<SplitFileInfoDto> splitFileList = Collections.emptyList();

    public boolean isUpgradeAvailable() {
        return upgradeFlag != 0;
    }

    public String getMd5() {
        return md5;
    }

    public long getApkFileSize() {
        return apkFileSize;
    }

    public List<SplitFileInfoDto> getSplitFileList() {
        return splitFileList;
    }

    @Override
    public String toString() {
        return "UpgradeInfo{upgradeFlag=" + upgradeFlag + ", versionName=" + versionName + "}";
    }
}

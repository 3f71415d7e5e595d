// Stand-in for the upgrade SDK (com.heytap.upgrade, not served). The upgrade server is not rebuilt:
// every check answers "no new version" (upgradeFlag 0), so nothing is downloaded or installed; a
// download that is asked for anyway fails at once.
package com.heytap.upgrade;

import android.content.Context;

import com.heytap.upgrade.model.UpgradeInfo;

public class UpgradeSDK {
    public static final UpgradeSDK instance = new UpgradeSDK();
    public static final int DOWNLOAD_FAIL_NO_SERVER = -1;

    private InitParam initParam;

    public void init(Context context, InitParam param) {
        this.initParam = param;
    }

    public InitParam getInitParam() {
        return initParam;
    }

    public void checkUpgrade(a_2 request) {
        request.callback.c();
        request.callback.a(new UpgradeInfo());
    }

    public boolean startDownload(DownloadParam param) {
        if (param.getDownloadListener() != null) {
            param.getDownloadListener().onDownloadFail(DOWNLOAD_FAIL_NO_SERVER);
        }
        return false;
    }

    public void install(InstallParam param) {
    }

    public void cancelAllDownload() {
    }
}

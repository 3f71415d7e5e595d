// Stand-in for the upgrade SDK's download-request factory (obfuscated name kept, not served).
package com.heytap.upgrade;

import com.heytap.upgrade.model.UpgradeInfo;

public class b_2 {
    public static DownloadParam a(String packageName, UpgradeInfo info, d_2 callback) {
        return new DownloadParam(packageName, info, callback);
    }
}

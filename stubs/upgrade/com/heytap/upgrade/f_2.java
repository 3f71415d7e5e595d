// Stand-in for the upgrade SDK's install-request factory (obfuscated name kept, not served).
package com.heytap.upgrade;

import com.heytap.upgrade.model.UpgradeInfo;

public class f_2 {
    public static InstallParam a(String packageName, UpgradeInfo info, Object resultCallback) {
        return new InstallParam(packageName, info, resultCallback);
    }
}

// Stand-in for the account SDK's installed-app helper (com.platform.usercenter.tools, not served):
// asks the package manager.
package com.platform.usercenter.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApkInfoHelper {
    public static boolean hasAPK(Context context, String packageName) {
        return getVersionCode(context, packageName) > 0;
    }

    public static int getVersionCode(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}

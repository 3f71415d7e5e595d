// Stand-in for the account SDK's version-name helper (not served): asks the package manager.
package com.platform.usercenter.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AcApkInfoHelper {
    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

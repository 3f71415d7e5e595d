// Stand-in for the service platform SDK's install checks (not served): asks the package manager
// for the platform app.
package com.heytap.msp.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SdkUtil {
    static final String PLATFORM_PACKAGE = "com.heytap.htms";

    public static boolean isInstallAppCustom(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLATFORM_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstallTargetVersionApp(Context context) {
        return isInstallAppCustom(context);
    }
}

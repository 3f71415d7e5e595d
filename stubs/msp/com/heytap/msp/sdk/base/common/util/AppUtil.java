// Stand-in for the service platform SDK's app facts (not served). The app id is the package name;
// the signature digest of an app that is not installed is empty.
package com.heytap.msp.sdk.base.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUtil {
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** Build tag of the platform app ("builtin" for a preinstalled one); none is installed here. */
    public static String getAppTag(Context context) {
        return "";
    }

    public static String getAppSignature(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return "";
    }

    public static void uninstallApp(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        try {
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ignored) {
            // nothing can remove it here
        }
    }
}

/*
 * Reports device details: whether the device has a smart bar, and the host app's version name.
 * isSmartBar first calls Build.hasSmartBar through reflection. If that fails, it returns true only
 * when the device name is "mx2". getVersionName reads the version from the package manager once
 * and keeps it in a static field.
 */
package app.util4;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;

import logging.Logger;
import dynamicui.core.DynamicUiConfig;

public class DeviceUtils {
    /**
     * Null means not yet looked up; an empty string is stored when the package lookup fails and is
     * then cached like a real version.
     */
    private static String versionName = null;

    public static boolean isSmartBar() {
        try {
            Class<?> cls = Class.forName("android.os.Build");
            Method method = cls.getMethod("hasSmartBar");
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
            if (Build.DEVICE.equals("mx2")) {
                return true;
            }
            if (!Build.DEVICE.equals("mx")) {
                Build.DEVICE.equals("m9");
            }
            return false;
        }
    }

    public static String getVersionName() {
        if (null != versionName) {
            return versionName;
        }
        try {
            Context ctx = DynamicUiConfig.getContext();
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        Logger.debug("DeviceUtils", "业务版本号 = " + versionName);
        return versionName;
    }
}

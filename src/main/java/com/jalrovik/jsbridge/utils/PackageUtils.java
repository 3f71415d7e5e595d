package com.jalrovik.jsbridge.utils;

import android.content.Context;

public class PackageUtils {
    /** The app's version name, as the page's user agent carries it. */
    public static String getAppFormatVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}

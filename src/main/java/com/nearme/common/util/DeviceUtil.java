/*
 * Static answers about the device and its settings: the ROM build string, language, locale tag,
 * night mode and a per-category cache folder are read from the platform on each call. The network
 * name works differently. refreshNetSsid stores the active network's type name in a shared field,
 * and getNetSsid only returns that stored value, which is "" until the first refresh, so a refresh
 * must come before the read.
 */
package com.nearme.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;
import java.util.Locale;

/**
 * Device facts for the NearMe libraries. Wi-Fi names and hardware addresses are not readable by
 * apps on current Android, so they are empty; the network name is the active network's type name.
 */
public final class DeviceUtil {
    /**
     * Volatile so that a name stored by a refresh on one thread is seen by getNetSsid on any other
     * thread.
     */
    private static volatile String netSsid = "";

    private DeviceUtil() {
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocaleTag(Context context) {
        // A null context is accepted here, unlike in isDarkMode and getCacheDir, which dereference
        // it.
        Locale locale = context == null ? Locale.getDefault()
                : context.getResources().getConfiguration().getLocales().get(0);
        return locale.toLanguageTag();
    }

    public static boolean isDarkMode(Context context) {
        // Only the night bits of uiMode count, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
        // both give false.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** Keeps the web pages' own background. */
    public static boolean disablesWebBackground() {
        return false;
    }

    public static File getCacheDir(Context context, String category) {
        File dir = new File(context.getCacheDir(), category == null ? "" : category);
        dir.mkdirs();
        return dir;
    }

    public static String getSsid(Context context) {
        return "";
    }

    public static String getBssid(Context context) {
        return "";
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    public static void refreshNetSsid(Context context) {
        ConnectivityManager cm = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing context, service or active network stores "", so a refresh that finds nothing
        // also clears an earlier name.
        netSsid = info == null ? "" : info.getTypeName();
    }

    public static String getNetSsid(Context context) {
        return netSsid;
    }
}

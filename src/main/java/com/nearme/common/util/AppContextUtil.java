/*
 * Keeps one process-wide context set by init and read by every getter; before init, getAppContext
 * is null and isAvailable and isNetworkAvailable are false. The package helpers take a context
 * argument instead and give 0 or an empty string when it is null or the package can't be read.
 */
package com.nearme.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Holds the application context for the NearMe libraries and answers the app facts they ask for:
 * version, package, installed apps, and whether the network may be used.
 */
public final class AppContextUtil {
    /**
     * volatile so a context set on one thread is seen on others without locking.
     */
    private static volatile Context appContext;
    private static volatile boolean debug;

    private AppContextUtil() {
    }

    public static void init(Context context) {
        if (context != null) {
            // The application context is kept when there is one, so an activity passed in is not
            // held; a null argument leaves the earlier context in place.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** True once init has given a context. */
    public static boolean isAvailable() {
        return appContext != null;
    }

    public static boolean isAllowed() {
        return NetworkAccess.isAllowed();
    }

    public static boolean isCtaPass() {
        // Same answer as isAllowed, both from NetworkAccess.
        return NetworkAccess.isAllowed();
    }

    public static boolean isNetworkAvailable() {
        if (appContext == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both read as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** This build serves mainland China. */
    public static boolean isOverseas() {
        return false;
    }

    public static boolean needsPortalDetection() {
        return false;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        // 0 when the context is null or its own package can't be looked up.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getPackageName(Context context) {
        return context == null ? "" : context.getPackageName();
    }

    /** "package/versionName/versionCode" of this app. */
    public static String getAppInfo(Context context) {
        // E.g. com.example.app/2.1.0/210; with a null context every part falls back, giving //0.
        return getPackageName(context) + "/" + getVersionName(context) + "/" + getVersionCode(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // Any package the manager finds counts as installed; NameNotFoundException means not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

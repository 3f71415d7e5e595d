/*
 * Reports facts about the running app: its process name, version code and name, whether it is the
 * main process, and whether a usable network exists. Process name and version values are cached in
 * volatile statics after the first successful lookup. The PackageInfo behind both version getters
 * is loaded once, under a lock, with double-checked locking. getProcessName tries three sources in
 * order, each only when the one before returned empty, and caches whatever the last one yields.
 */
package com.heytap.msp.v2.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.msp.v2.log.MspLog;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * The literal "V1.0" doubles as the "not yet loaded" marker for getVersionName, and 0 plays
     * the same role for cachedVersionCode.
     */
    private static volatile String cachedVersionName = "V1.0";
    private static volatile int cachedVersionCode = 0;
    private static volatile String cachedProcessName;

    static {
        new AtomicBoolean(false);
    }

    public static String getProcessName(Context context) {
        String processName;
        // A null or empty cache means no lookup has succeeded yet, so a failed lookup is retried
        // on the next call.
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }
        // Below Android P this returns "" and the reflection path runs. From P on it normally ends
        // the search.
        processName = getCurrentProcessName();
        if (TextUtils.isEmpty(processName)) {
            processName = getProcessNameByReflection(processName);
        }
        if (TextUtils.isEmpty(processName) && context != null) {
            processName = getProcessNameFromActivityManager(context, processName);
        }
        cachedProcessName = processName;
        return cachedProcessName;
    }

    private static volatile PackageInfo packageInfo;

    public static PackageInfo getPackageInfo(Context context) {
        // The volatile field lets callers skip the lock once it is loaded, and the inner check
        // stops two threads from both querying PackageManager. If the package is not found, the
        // field stays null and later calls try again.
        if (packageInfo == null) {
            synchronized (lock) {
                if (packageInfo == null) {
                    try {
                        packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        MspLog.c(TAG, e);
                    }
                }
            }
        }
        return packageInfo;
    }

    public static String getCurrentProcessName() {
        String name = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        }
        return name;
    }

    public static String getProcessNameByReflection(String processName) {
        if (TextUtils.isEmpty(processName)) {
            try {
                String methodName = "currentPackageName";
                @SuppressLint("PrivateApi") Class cls = Class.forName("android.app.ActivityThread");
                // Older releases are asked for currentPackageName, which gives the package name
                // rather than the process name. From JELLY_BEAN_MR2 on, the process-specific
                // method is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    methodName = "currentProcessName";
                }
                // Both methods are static, so invoke gets a null receiver. On any listed exception
                // the incoming name is returned unchanged.
                processName = (String) cls.getDeclaredMethod(methodName).invoke(null);
            } catch (IllegalAccessException | ClassNotFoundException | NoSuchMethodException | SecurityException | InvocationTargetException e) {
                MspLog.c(TAG, e);
            }
        }
        return processName;
    }

    @SuppressWarnings("deprecation")
    public static String getProcessNameFromActivityManager(Context context, String processName) {
        if (TextUtils.isEmpty(processName)) {
            // Scans the running processes for this pid. If none matches, or the list is null or
            // empty, the input name is returned as it came in.
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null && !processes.isEmpty()) {
                Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
                while (iterator.hasNext()) {
                    ActivityManager.RunningAppProcessInfo process = iterator.next();
                    if (process.pid == pid) {
                        processName = process.processName;
                        return processName;
                    }
                }
            }
        }
        return processName;
    }

    private static Object lock = new Object();

    /**
     * 查询VersionCode
     */
    public static int getVersionCode(Context context) {
        // A real version code of 0 looks the same as "not cached", so in that case it is re-read
        // from the cached PackageInfo on every call.
        if (cachedVersionCode != 0) {
            return cachedVersionCode;
        }
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            cachedVersionCode = packageInfo.versionCode;
        }
        return cachedVersionCode;
    }


    public static String getVersionName(Context context) {
        if (!"V1.0".equals(cachedVersionName)) {
            return cachedVersionName;
        }
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo != null) {
            String versionName = packageInfo.versionName;
            // An empty versionName keeps the "V1.0" default, so the next call looks again.
            if (!TextUtils.isEmpty(versionName)) {
                cachedVersionName = versionName;
            }
        }
        return cachedVersionName;
    }

    public static boolean isMainProcess(Context context) {
        // An app's default process is named after its package, so a secondary process such as
        // "pkg:remote" gives false.
        return TextUtils.equals(getProcessName(context), context.getPackageName());
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetwork needs API 23 or later.
        Network network = cm.getActiveNetwork();
        if (network == null) return false;

        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        // Only Wi-Fi, cellular or Ethernet count. Missing capabilities, or a network reporting
        // none of these transports, yields false.
        return capabilities != null && (
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        );
    }


}

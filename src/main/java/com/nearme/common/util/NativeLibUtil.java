/*
 * Thin wrappers over native library loading, plus helpers that give a library's file name and list
 * the device's ABIs in preference order.
 */
package com.nearme.common.util;

import android.os.Build;
import android.text.TextUtils;

public class NativeLibUtil {

    public static void loadLibrary(String libName) {
        System.loadLibrary(libName);
    }

    public static void loadLibraryPath(String libPath) {
        System.load(libPath);
    }

    public static String getLibFileName(String libName) {
        // Names already in file form pass through; otherwise "foo" maps to the platform form,
        // which is "libfoo.so" on Android.
        if (libName.startsWith("lib") && libName.endsWith(".so")) {
            return libName;
        }
        return System.mapLibraryName(libName);
    }

    public static String[] getSupportedAbis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS;
        }
        // Before Lollipop, or when the list is empty, fall back to the primary ABI and, if it is
        // set, the secondary one.
        String[] abis = null;
        String cpuAbi2 = Build.CPU_ABI2;
        if (!TextUtils.isEmpty(cpuAbi2)) {
            abis = new String[]{Build.CPU_ABI, cpuAbi2};
        } else {
            abis = new String[]{Build.CPU_ABI};
        }
        return abis;
    }
}

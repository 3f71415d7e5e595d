// Stand-in for the service platform SDK's mode switch (renamed, not served): not in safe mode, and
// the platform app is the package it checks for.
package com.heytap.msp.sdk.base.common.util;

public class CheckSafeTask {
    public static boolean isSafeMode() {
        return false;
    }

    public static String getCheckTarget() {
        return "com.heytap.htms";
    }
}

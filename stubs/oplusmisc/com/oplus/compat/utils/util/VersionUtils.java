// Stand-in for the device maker's API-level switches (com.oplus.compat, not served). This host is
// plain Android: only the platform's own API is used.
package com.oplus.compat.utils.util;

public class VersionUtils {
    public static boolean useNativeApi() {
        return true;
    }

    public static boolean useOplusApi() {
        return false;
    }

    public static boolean useColorApi() {
        return false;
    }

    public static boolean isNativeSupported() {
        return true;
    }

    public static boolean isStatusBarSupported() {
        return true;
    }
}

package com.nearme.common.util;

/**
 * Device UI states that only the maker's system reports; a plain Android device has neither.
 */
public final class DeviceStateUtil {
    private DeviceStateUtil() {
    }

    public static boolean isLongPressEnabled() {
        return false;
    }

    public static boolean isNavBarShown() {
        return false;
    }
}

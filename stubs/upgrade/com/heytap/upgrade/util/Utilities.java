// Stand-in for the upgrade SDK's helpers (not served): f() writes a byte count for people.
package com.heytap.upgrade.util;

import java.util.Locale;

public class Utilities {
    public static String f(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.ROOT, "%.1fKB", bytes / 1024.0);
        }
        return String.format(Locale.ROOT, "%.1fMB", bytes / (1024.0 * 1024.0));
    }
}

// Stand-in for the heytap common library's string helper (not served): never null.
package com.heytap.common.util;

public class StringUtil {
    public static String safeString(String s) {
        return s == null ? "" : s;
    }
}

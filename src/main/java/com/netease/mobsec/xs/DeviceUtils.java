/*
 * Static checks for the token service. An environment counts as supported whenever a context
 * exists, restriction is always off, and a URL is valid only with an http or https scheme and a
 * host.
 */
package com.netease.mobsec.xs;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/** Environment checks of the device-token service. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static boolean isSupportedEnvironment(Context context) {
        return context != null;
    }

    public static boolean isRestricted() {
        return false;
    }

    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                && !TextUtils.isEmpty(uri.getHost());
    }

    /** The hidden strings stay hidden: the characters are handed back as they are. */
    public static String decodeString(char[] data, String key) {
        return new String(data);
    }

    public static String decodeDescriptor(char[] data) {
        return new String(data);
    }

    public static String decodeDescriptor(char[] data, String key) {
        return new String(data);
    }
}

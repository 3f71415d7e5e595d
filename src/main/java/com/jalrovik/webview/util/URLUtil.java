package com.jalrovik.webview.util;

import android.net.Uri;
import android.text.TextUtils;

import com.jalrovik.jsbridge.utils.MimeTypeUtils;

import java.util.HashMap;
import java.util.Map;

/** The url rules of the page container: native resource proxy flags, host-like titles, redirect counts. */
public class URLUtil {
    private static final int MAX_REDIRECT = 5;
    private static final Map<String, Integer> redirects = new HashMap<>();

    private static boolean flag(String url, String key) {
        if (TextUtils.isEmpty(url)) return false;
        try {
            return "true".equalsIgnoreCase(Uri.parse(url).getQueryParameter(key));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean needNativeProxy(String url) { return flag(url, "nativeProxy"); }

    public static boolean isNativeCachePriority(String url) { return flag(url, "nativeCachePriority"); }

    public static boolean isMimeUrl(String url) { return !TextUtils.isEmpty(MimeTypeUtils.getMIMEType(url)); }

    public static boolean isHostUrl(String text) {
        return !TextUtils.isEmpty(text) && !text.contains(" ") && (text.startsWith("http") || text.matches("[\\w-]+(\\.[\\w-]+)+(:\\d+)?(/.*)?"));
    }

    /** Counts one more open of url (open true) or forgets it (false); true when it was opened too often. */
    public static synchronized boolean checkTooManyRedirect(String url, boolean open) {
        if (url == null) return false;
        if (!open) {
            redirects.remove(url);
            return false;
        }
        Integer count = redirects.get(url);
        int next = count == null ? 1 : count + 1;
        redirects.put(url, next);
        return next > MAX_REDIRECT;
    }
}

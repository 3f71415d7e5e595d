/*
 * Finds a url's file suffix and maps it to a MIME type through the platform's MimeTypeMap, giving
 * "" for anything unknown.
 */
package com.jalrovik.jsbridge.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class MimeTypeUtils {
    /** The file suffix of a url's path ("js", "png"), or "". */
    public static String getSuffix(String url) {
        if (TextUtils.isEmpty(url)) return "";
        String path = Uri.parse(url).getPath();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        // The query is not part of the path, and a dot before the last slash is no suffix:
        // "/a.b/file" gives "", "/x/app.JS" gives "js".
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase();
    }

    public static String getMIMEType(String url) {
        String suffix = getSuffix(url);
        if (suffix.isEmpty()) return "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        return type == null ? "" : type;
    }
}

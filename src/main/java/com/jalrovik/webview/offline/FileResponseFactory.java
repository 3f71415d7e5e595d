/*
 * Wraps a local file in a WebView response that streams it as UTF-8 HTML. It returns null for an
 * empty path, a missing file or a failed open, so callers can fall back.
 */
package com.jalrovik.webview.offline;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileResponseFactory {
public static WebResourceResponse createFileResponse(String localFilePath) {
    if (!TextUtils.isEmpty(localFilePath)) {
        File outputFile = new File(localFilePath);
        if (outputFile.exists()) {
            try {
                InputStream is = new FileInputStream(outputFile);
                return new WebResourceResponse("text/html", "utf-8", is);
            } catch (Exception e) {
                Log.w("WebResourceUtils", "get cache html err:" + e.getLocalizedMessage());
            }
        }
    }
    return null;
}
}

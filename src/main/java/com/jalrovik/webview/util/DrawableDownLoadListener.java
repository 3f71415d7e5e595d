/*
 * Callback for an image fetch: a bitmap on success, nothing on failure.
 */
package com.jalrovik.webview.util;

import android.graphics.Bitmap;

public interface DrawableDownLoadListener {
    void loadFaied();
    void loadSuccess(Bitmap res);
}

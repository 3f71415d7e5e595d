/*
 * Bridges a page's file input to the system picker: the WebView's callback is stored,
 * openImageActivity launches a chooser, and the host activity must pass its results here to
 * onActivityResult, which answers the callback once and drops it.
 */
package com.jalrovik.webview.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/** A page's file input: opens the picker and hands the chosen files (or none) back to the page. */
public class WebViewUploadFileHelper {
    public static final int REQUEST_CODE_FILE = 10049;
    private final Activity activity;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    public WebViewUploadFileHelper(Activity activity) { this.activity = activity; }

    public void setUploadMessageAboveL(ValueCallback<Uri[]> callback) { uploadMessageAboveL = callback; }

    public void openImageActivity(String[] acceptTypes, boolean capture) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
        // Only the first accept type is used; none, or an empty first one, lets any file type
        // through.
        intent.setType(acceptTypes != null && acceptTypes.length > 0 && !acceptTypes[0].isEmpty() ? acceptTypes[0] : "*/*");
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_FILE);
        } catch (Exception e) {
            // If no picker can start, the page is answered with no files at once instead of
            // waiting.
            onActivityResult(REQUEST_CODE_FILE, Activity.RESULT_CANCELED, null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE || uploadMessageAboveL == null) return;
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        uploadMessageAboveL.onReceiveValue(uri == null ? null : new Uri[]{uri});
        uploadMessageAboveL = null;
    }
}

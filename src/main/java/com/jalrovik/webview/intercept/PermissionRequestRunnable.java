/*
 * Runs on the UI thread to request runtime permissions for one WebView permission request, then
 * passes the outcome to PermissionCallbackImpl, which reads the request field back from this
 * object.
 */
package com.jalrovik.webview.intercept;

import android.app.Activity;
import android.webkit.PermissionRequest;

import com.jalrovik.permission.PermissionUtils;

public class PermissionRequestRunnable implements Runnable {
   final PermissionRequest request;
   final boolean needsMediaPermission;
   final Activity activity;

   PermissionRequestRunnable(JsBridgeWebChromeClient client, PermissionRequest request, boolean needsMediaPermission, Activity activity) {
      this.request = request;
      this.needsMediaPermission = needsMediaPermission;
      this.activity = activity;
   }

   @Override
   public void run() {
      String[] permissions = this.request.getResources();
      // For camera or microphone capture, the CAMERA and RECORD_AUDIO permissions are requested;
      // otherwise the WebView resource names are passed unchanged as the permission list.
      if (this.needsMediaPermission) {
         permissions = new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
      }

      PermissionUtils.getInstance().doRequestPermission(this.activity, permissions, new PermissionCallbackImpl(this));
   }
}

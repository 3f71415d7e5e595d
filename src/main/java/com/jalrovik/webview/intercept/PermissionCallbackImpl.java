/*
 * Answers the WebView request held by the runnable: a grant grants every resource the page
 * originally asked for, and a denial denies the whole request.
 */
package com.jalrovik.webview.intercept;

import com.jalrovik.permission.PermissionUtils;

public class PermissionCallbackImpl implements PermissionUtils.RequestPermissionCallBack {
   final PermissionRequestRunnable runnable;
   PermissionCallbackImpl(PermissionRequestRunnable runnable) {
      this.runnable = runnable;
   }
   @Override
   public void onGranted() {
      this.runnable.request.grant(this.runnable.request.getResources());
   }

   @Override
   public void onDenied(String[] permissions) {
      this.runnable.request.deny();
   }
}

/*
 * Gates WebView features behind JS bridge method ids that are looked up once at construction.
 * Geolocation prompts, camera and microphone capture requests, and file chooser requests are
 * allowed only when JsCallMethodCheck accepts the current URL for the matching id; otherwise they
 * are denied or left to the default behaviour. Allowed requests then go through runtime permission
 * requests on the held activity. JavaScript prompt dialogs serve as the bridge channel, and their
 * message is passed to JsCallJava together with the bridge manager.
 */
package com.jalrovik.webview.intercept;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalrovik.jsbridge.FragmentWebManager;
import com.jalrovik.jsbridge.JSIBindUtil;
import com.jalrovik.jsbridge.JsCallJava;
import com.jalrovik.jsbridge.JsCallMethodCheck;
import com.jalrovik.permission.PermissionUtils;
import com.jalrovik.webview.statistic.WebLibStatisticManager;
import com.jalrovik.webview.util.WebViewUploadFileHelper;
import com.nearme.common.util.AppContextUtil;
import com.nearme.common.util.ContextUtil;

import java.lang.ref.WeakReference;

import logging.Logger;
import prefs.SharedPrefsHelper;
import safecenter.PermissionPrefs;

public class JsBridgeWebChromeClient extends WebChromeClient {

   /**
    * Held weakly so this client does not keep a finished activity alive; each use reads the
    * reference again and may get null.
    */
   private final WeakReference<Activity> activityRef;
   private final FragmentWebManager bridgeManager;
   private final WebViewUploadFileHelper uploadHelper;
   private final WebView webView;
   /**
    * Each id is 0 when the bridge method was not found, and the location and media checks treat 0
    * as the feature being off.
    */
   protected int nativeInputEnabled;
   private int webRtcPermissionEnabled;
   private int nativeLocationEnabled;

   public JsBridgeWebChromeClient(Activity activity, FragmentWebManager bridgeManager, WebViewUploadFileHelper uploadHelper, WebView webView) {
      this.activityRef = new WeakReference(activity);
      this.bridgeManager = bridgeManager;
      this.uploadHelper = uploadHelper;
      this.webView = webView;
      // webView is assigned before these lookups because a failed lookup reports getCurrentUrl,
      // which reads it.
      this.nativeInputEnabled = this.findMethodId("useNativeInputResource");
      this.webRtcPermissionEnabled = this.findMethodId("useWebRTCPermission");
      this.nativeLocationEnabled = this.findMethodId("useNativeLocation");
   }

   // returns 0 when the bridge method is not registered
   private int findMethodId(String methodName) {
      try {
         // Any exception, including one from a null lookup result, is caught, recorded as a
         // missing bridge method for the current URL, and turned into 0.
         return JSIBindUtil.getInstance().findJSBridgeBean(methodName).getMethodId();
      } catch (Exception e) {
         (new WebLibStatisticManager()).onJSAPIMethodNoExit(this.getCurrentUrl(), methodName);
         return 0;
      }
   }

   private String getCurrentUrl() {
      // getUrl can itself return null, so callers check the result with TextUtils.isEmpty or a
      // null test.
      return this.webView == null ? "" : this.webView.getUrl();
   }

   @Override
   public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      // Every path below ends by invoking the callback, either directly or from the permission
      // result. Retain is always false, so the answer is not remembered for the origin.
      super.onGeolocationPermissionsShowPrompt(origin, callback);
      if (this.nativeLocationEnabled != 0 && !TextUtils.isEmpty(this.getCurrentUrl()) && JsCallMethodCheck.isInvokeNativeMethod(this.getCurrentUrl(), this.nativeLocationEnabled)) {
         // Both coarse and fine location must already be granted; holding only one of them still
         // leads to the request path.
         boolean hasLocationPermission = this.hasLocationPermissions();
         if (hasLocationPermission) {
            Log.w("JsBridgeWebChromeClient", "location permission is granted");
            callback.invoke(origin, true, false);
         } else {
            if (!ContextUtil.isContextValid(this.activityRef.get())) {
               Log.d("JsBridgeWebChromeClient", "context is null");
               callback.invoke(origin, false, false);
               return;
            }

            Log.d("JsBridgeWebChromeClient", "do location permission request");
            // A stored true for fine location denies the prompt whether or not a rationale could
            // be shown; the two branches differ only in their log text. The flag is read before
            // the same-named SharedPrefsHelper value is set to false.
            boolean key = PermissionPrefs.getInstance().getBoolean(AppContextUtil.getAppContext(), "android.permission.ACCESS_FINE_LOCATION", false);
            SharedPrefsHelper.setBoolean("android.permission.ACCESS_FINE_LOCATION", false);
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this.activityRef.get(), "android.permission.ACCESS_FINE_LOCATION") && key) {
               Log.d("JsBridgeWebChromeClient", "location permission request denied and never ask");
               callback.invoke(origin, false, false);
               return;
            }

            if (key) {
               Log.d("JsBridgeWebChromeClient", "location permission request denied by user");
               callback.invoke(origin, false, false);
               return;
            }

            // The callback captures origin and the WebView callback, so the page gets its answer
            // only when the permission flow reports back.
            PermissionUtils.getInstance().doRequestPermission(this.activityRef.get(), new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, new PermissionUtils.RequestPermissionCallBackWithWeakRef(this.activityRef.get()) {
               @Override
               public void onGranted() {
                  Log.w("JsBridgeWebChromeClient", "location permission request granted");
                  callback.invoke(origin, true, false);
               }

               @Override
               public void onDenied(String[] permissions) {
                  Log.w("JsBridgeWebChromeClient", "location permission request granted");
                  callback.invoke(origin, false, false);
               }
            });
         }

      } else {
         Logger.log("JsBridgeWebChromeClient", "url request location not allowed");
         callback.invoke(origin, false, false);
      }
   }

   private boolean hasLocationPermissions() {
      // The check uses the application context, so the result does not depend on whether the
      // weakly held activity still exists.
      boolean hasCoarsePermission = ContextCompat.checkSelfPermission(AppContextUtil.getAppContext(), "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;
      boolean hasFinePermission = ContextCompat.checkSelfPermission(AppContextUtil.getAppContext(), "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
      return hasCoarsePermission && hasFinePermission;
   }

   @Override
   public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      return super.onJsAlert(view, url, message, result);
   }

   @Override
   public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
      return super.onJsConfirm(view, url, message, result);
   }

   @Override
   public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
      // Confirming at once releases the page's blocking prompt call without showing a dialog, and
      // returning true stops the WebView from showing its own dialog, because the prompt message
      // carries the bridge call.
      result.confirm();
      JsCallJava.newInstance().call(message, this.bridgeManager, url);
      return true;
   }

   @Override
   public void onPermissionRequest(PermissionRequest request) {
      Log.d("JsBridgeWebChromeClient", "onPermissionRequest");

      try {
         Thread.sleep(100L);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      String[] resources = request.getResources();
      // A request with no resources falls through to the default handling.
      if (resources != null && resources.length != 0) {
         boolean needsMediaPermission = false;

         for (String r : resources) {
            Log.d("JsBridgeWebChromeClient", "permission=" + r);
            // Only audio and video capture count as media; other resources go ahead with
            // needsMediaPermission set to false.
            if ("android.webkit.resource.AUDIO_CAPTURE".equalsIgnoreCase(r) || "android.webkit.resource.VIDEO_CAPTURE".equalsIgnoreCase(r)) {
               needsMediaPermission = true;
            }
         }

         Activity activity = this.activityRef.get();
         if (activity != null) {
            // For example, a page asking for VIDEO_CAPTURE while the WebRTC id is 0 gives
            // mediaRequested true and needsMediaPermission false, so the request is denied at once
            // without any permission dialog.
            boolean mediaRequested = needsMediaPermission;
            needsMediaPermission = needsMediaPermission && this.webRtcPermissionEnabled != 0 && JsCallMethodCheck.isInvokeNativeMethod(this.getCurrentUrl(), this.webRtcPermissionEnabled);
            if (mediaRequested && !needsMediaPermission) {
               Logger.log("JsBridgeWebChromeClient", "url request media capture not allowed");
               request.deny();
               return;
            }

            // The permission dialog is started on the UI thread through PermissionRequestRunnable.
            activity.runOnUiThread(new PermissionRequestRunnable(this, request, needsMediaPermission, activity));
         }
      } else {
         super.onPermissionRequest(request);
      }

   }

   @Override
   public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
      String url = this.getCurrentUrl();
      // With no upload helper or a null URL, the WebView's default chooser is used.
      if (this.uploadHelper != null && url != null) {
         if (JsCallMethodCheck.isInvokeNativeMethod(url, this.nativeInputEnabled)) {
            // Returning true tells the WebView the chooser is handled here, so the stored callback
            // must later receive the chosen files through the upload helper.
            this.uploadHelper.setUploadMessageAboveL(filePathCallback);
            this.uploadHelper.openImageActivity(fileChooserParams.getAcceptTypes(), fileChooserParams.isCaptureEnabled());
            return true;
         } else {
            (new WebLibStatisticManager()).onJSAPIAuthenticationFail(url, "useNativeInputResource", "");
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
         }
      } else {
         Log.d("JsBridgeWebChromeClient", "url not Allowed");
         return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
      }
   }
}

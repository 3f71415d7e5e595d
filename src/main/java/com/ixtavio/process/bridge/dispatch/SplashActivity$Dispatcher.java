/*
 * Routes bridged calls for the payment splash activity: init registers one dispatcher under that
 * activity's class name.
 */
package com.ixtavio.process.bridge.dispatch;

import android.app.Activity;

import com.oplus.pay.pp.sdk.ui.SplashActivity;
import com.ixtavio.process.bridge.server.ProcessBridgeActivity;

public final class SplashActivity$Dispatcher extends BaseActivityDispatcher {
   public static final String TARGET_CLASS = "com.oplus.pay.pp.sdk.ui.SplashActivity";

   public static void init() {
      ProcessBridgeActivity.registerDispatcher("com.oplus.pay.pp.sdk.ui.SplashActivity", new SplashActivity$Dispatcher());
   }

   @Override
   protected void dispatch(Activity activity, String target, int code, Object[] args) {
      // Code 1000 runs the activity's bridge stub; any other code finishes the activity, so only
      // this one call is ever served.
      if (code != 1000) {
         activity.finish();
      } else {
         ((SplashActivity)activity).bridgeStub();
      }

   }
}

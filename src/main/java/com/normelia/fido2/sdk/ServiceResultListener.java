/*
 * Receives the operation result callback for a ServiceProxy: onResult stores the Intent on the
 * proxy, then releases its result semaphore so a waiter can read it.
 */
package com.normelia.fido2.sdk;

import android.content.Intent;

import fido2.client.Fido2Log;

public final class ServiceResultListener extends FidoResponseListener.Stub {
   public final ServiceProxy proxy;

   public ServiceResultListener(ServiceProxy proxy) {
      this.proxy = proxy;
   }

   @Override
   public final void onResult(Intent intent) {
      Fido2Log.info("ServiceProxy", "process onResult()");
      ServiceProxy proxy = this.proxy;
      proxy.resultIntent = intent;
      proxy.resultSemaphore.release();
   }
}

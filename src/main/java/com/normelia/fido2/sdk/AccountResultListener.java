/*
 * Delivers a binder callback result to an AccountServiceProxy by storing the Intent on the proxy
 * and then releasing the proxy's result semaphore.
 */
package com.normelia.fido2.sdk;

import android.content.Intent;

import fido2.client.Fido2Log;

public final class AccountResultListener extends FidoResponseListener.Stub {
   public final AccountServiceProxy proxy;

   public AccountResultListener(AccountServiceProxy proxy) {
      this.proxy = proxy;
   }

   @Override
   public final void onResult(Intent intent) {
      Fido2Log.info("AccountServiceProxy", "process onResult()");
      AccountServiceProxy proxy = this.proxy;
      proxy.resultIntent = intent;
      // Released only after the store, so a thread that acquires the permit sees the new intent.
      proxy.resultSemaphore.release();
   }
}

/*
 * Tracks a bound connection to a remote FIDO account service and passes data between binder
 * callbacks and a caller through two semaphores. onServiceConnected wraps the binder as a
 * FidoAccount and releases connectSemaphore. AccountResultListener fills resultIntent and releases
 * resultSemaphore. Both semaphores start null, so they must be assigned before the matching
 * callback arrives. Disconnect, binding death and null binding all clear the connected flag.
 */
package com.normelia.fido2.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import java.util.concurrent.Semaphore;

import fido2.client.Fido2Log;

public final class AccountServiceProxy implements ServiceConnection {
   public final Context appContext;
   public final Intent bindIntent;
   public volatile boolean connected;
   public volatile FidoAccount service;
   public Semaphore connectSemaphore = null;
   public Intent resultIntent;
   public Semaphore resultSemaphore = null;

   public AccountServiceProxy(Context context, Intent intent) {
      this.appContext = context.getApplicationContext();
      this.bindIntent = intent;
   }

   public final void onBindingDied(ComponentName name) {
      Fido2Log.error("AccountServiceProxy", "onBindingDied()");
      this.connected = false;
   }

   public final void onNullBinding(ComponentName name) {
      Fido2Log.error("AccountServiceProxy", "onNullBinding()");
      this.connected = false;
      // The service returned no binder, so the binding is dropped and the service reference
      // cleared.
      this.appContext.unbindService(this);
      this.service = null;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      Fido2Log.info("AccountServiceProxy", "onServiceConnected() " + name.toString());
      this.connected = true;
      // the stub's static value is read but not used
      int transactionCode = FidoAccount.Stub.transactionCode;
      FidoAccount account;
      if (binder == null) {
         account = null;
      } else {
         IInterface local = binder.queryLocalInterface("org.fidoalliance.aidl.IFIDOAccount");
         // A binder in the same process yields its local object directly; a remote binder gets a
         // Proxy that marshals each call.
         account = local != null && local instanceof FidoAccount ? (FidoAccount) local : new FidoAccount.Stub.Proxy(binder);
      }
      this.service = account;
      this.connectSemaphore.release();
   }

   public final void onServiceDisconnected(ComponentName name) {
      Fido2Log.error("AccountServiceProxy", "onServiceDisconnected()");
      this.connected = false;
      Semaphore semaphore = this.resultSemaphore;
      // Releases only when a thread is queued, so a caller waiting for a result wakes up instead
      // of blocking after the service goes away; resultIntent keeps whatever value it had.
      if (semaphore != null && semaphore.hasQueuedThreads()) {
         this.resultSemaphore.release();
      }

   }
}

/*
 * Tracks a bound connection to a remote FIDO operation service and passes data between binder
 * callbacks and a caller through two semaphores. onServiceConnected wraps the binder as a
 * FidoOperation and releases connectSemaphore. ServiceResultListener sets resultIntent and
 * releases resultSemaphore. Both semaphores start null, so the caller must create them before the
 * matching callback fires. Binding death, null binding and disconnect each reset the connected
 * flag.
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

public final class ServiceProxy implements ServiceConnection {
   public final Context appContext;
   public final Intent bindIntent;
   public volatile boolean connected;
   public volatile FidoOperation service;
   public Semaphore connectSemaphore = null;
   public Intent resultIntent;
   public Semaphore resultSemaphore = null;

   public ServiceProxy(Context context, Intent intent) {
      this.appContext = context.getApplicationContext();
      this.bindIntent = intent;
   }

   public final void onBindingDied(ComponentName name) {
      Fido2Log.error("ServiceProxy", "onBindingDied()");
      this.connected = false;
   }

   public final void onNullBinding(ComponentName name) {
      Fido2Log.error("ServiceProxy", "onNullBinding()");
      this.connected = false;
      // No binder came back, so the connection is unbound and the service reference cleared.
      this.appContext.unbindService(this);
      this.service = null;
   }

   public final void onServiceConnected(ComponentName name, IBinder binder) {
      Fido2Log.info("ServiceProxy", "onServiceConnected() " + name.toString());
      this.connected = true;
      // the stub's static value is read but not used
      int transactionCode = FidoOperation.Stub.transactionCode;
      FidoOperation operation;
      if (binder == null) {
         operation = null;
      } else {
         IInterface local = binder.queryLocalInterface("org.fidoalliance.aidl.IFIDOOperation");
         // Uses the local object when the binder lives in this process; otherwise wraps it in a
         // Proxy that marshals calls.
         operation = local != null && local instanceof FidoOperation ? (FidoOperation) local : new FidoOperation.Stub.Proxy(binder);
      }
      this.service = operation;
      this.connectSemaphore.release();
   }

   public final void onServiceDisconnected(ComponentName name) {
      Fido2Log.error("ServiceProxy", "onServiceDisconnected()");
      this.connected = false;
      Semaphore semaphore = this.resultSemaphore;
      // A waiting caller is released only if one is queued, so it does not stay blocked once the
      // service is lost; resultIntent is left as it was.
      if (semaphore != null && semaphore.hasQueuedThreads()) {
         this.resultSemaphore.release();
      }

   }
}

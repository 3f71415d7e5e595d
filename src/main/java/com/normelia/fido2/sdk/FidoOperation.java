/*
 * The service side is Stub, whose onTransact replies to the interface query with DESCRIPTOR and,
 * for a process transaction, rebuilds the Intent and listener and calls the subclass's process.
 * Proxy is the client side: it writes the interface token, an int of 1 or 0 telling whether an
 * Intent follows, the Intent, then the listener binder, and sends them to the remote binder. Both
 * sides use the single static transactionCode, which must match in the two processes.
 */
package com.normelia.fido2.sdk;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the FIDO operation service: one call hands a request intent and
 * the listener that receives the answer intent.
 */
public interface FidoOperation extends IInterface {
   String DESCRIPTOR = "org.fidoalliance.aidl.IFIDOOperation";

   void process(Intent intent, FidoResponseListener listener) throws RemoteException;

   abstract class Stub extends Binder implements FidoOperation {
      /**
       * A public non-final static: reassigning it changes which code onTransact accepts and which
       * code each Proxy in this process sends.
       */
      public static int transactionCode = IBinder.FIRST_CALL_TRANSACTION;

      public Stub() {
         // Registers this object under DESCRIPTOR so that queryLocalInterface hands it straight
         // back to callers in the same process.
         this.attachInterface(this, DESCRIPTOR);
      }

      public IBinder asBinder() {
         return this;
      }

      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
         }
         // Codes other than the interface query and transactionCode fall back to Binder's own
         // handling.
         if (code != transactionCode) {
            return super.onTransact(code, data, reply, flags);
         }
         data.enforceInterface(DESCRIPTOR);
         Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
         IBinder listenerBinder = data.readStrongBinder();
         IInterface local = listenerBinder == null ? null
               : listenerBinder.queryLocalInterface("org.fidoalliance.aidl.IFIDOResponseListener");
         process(intent, local instanceof FidoResponseListener ? (FidoResponseListener) local : null);
         reply.writeNoException();
         return true;
      }

      /** Calls a service in another process through its binder. */
      public static class Proxy implements FidoOperation {
         private final IBinder remote;

         public Proxy(IBinder remote) {
            this.remote = remote;
         }

         public IBinder asBinder() {
            return remote;
         }

         public void process(Intent intent, FidoResponseListener listener) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               if (intent != null) {
                  data.writeInt(1);
                  intent.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }
               data.writeStrongBinder(listener == null ? null : listener.asBinder());
               remote.transact(transactionCode, data, reply, 0);
               // Throws, in this process, any exception the service wrote into the reply.
               reply.readException();
            } finally {
               // finally returns both pooled parcels even when the transaction fails.
               reply.recycle();
               data.recycle();
            }
         }
      }
   }
}

/*
 * Binder interface with a single onResult(Intent) callback, plus a Stub that receivers extend. The
 * Stub registers itself under the IFIDOResponseListener descriptor. In onTransact it turns
 * transaction 1 into an onResult call, answers the interface query, and passes any other code to
 * Binder.
 */
package com.normelia.fido2.sdk;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FidoResponseListener extends IInterface {
   void onResult(Intent intent);

   public abstract static class Stub extends Binder implements FidoResponseListener {
      public Stub() {
         this.attachInterface(this, "org.fidoalliance.aidl.IFIDOResponseListener");
      }

      public final IBinder asBinder() {
         return this;
      }

      public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         if (code != 1) {
            // The reply carries the descriptor.
            if (code != IBinder.INTERFACE_TRANSACTION) {
               return super.onTransact(code, data, reply, flags);
            } else {
               reply.writeString("org.fidoalliance.aidl.IFIDOResponseListener");
               return true;
            }
         } else {
            // Rejects parcels not written for this descriptor before any argument is read.
            data.enforceInterface("org.fidoalliance.aidl.IFIDOResponseListener");
            Intent intent;
            // A leading int marks whether an Intent follows; 0 means the caller sent null.
            if (data.readInt() != 0) {
               intent = Intent.CREATOR.createFromParcel(data);
            } else {
               intent = null;
            }

            this.onResult(intent);
            reply.writeNoException();
            return true;
         }
      }
   }
}

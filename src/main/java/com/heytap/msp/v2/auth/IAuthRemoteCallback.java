/*
 * Binder interface that delivers an authorization result, a flag plus an ID, across processes.
 * Stub is the receiving side: a subclass implements onAuth, and onTransact unpacks incoming calls
 * into it. Proxy is the sending side: its onAuth packs the same two values into a parcel in the
 * same order and sends transaction 1 to the remote binder. asInterface picks between the two, and
 * Default is an implementation that does nothing.
 */
package com.heytap.msp.v2.auth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAuthRemoteCallback extends IInterface {
    void onAuth(boolean result, String uniqueID) throws RemoteException;

    public abstract static class Stub extends Binder implements IAuthRemoteCallback {
        private static final String DESCRIPTOR = "com.heytap.msp.v2.auth.IAuthRemoteCallback";
        static final int TRANSACTION_onAuth = 1;

        public Stub() {
            this.attachInterface(this, "com.heytap.msp.v2.auth.IAuthRemoteCallback");
        }

        /**
         * Returns the local object when the binder lives in this process, so calls skip parceling;
         * otherwise it wraps the binder in a Proxy. A null binder gives null.
         */
        public static IAuthRemoteCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("com.heytap.msp.v2.auth.IAuthRemoteCallback");
                return iInterface != null && iInterface instanceof IAuthRemoteCallback ? (IAuthRemoteCallback)iInterface : new Stub.Proxy(binder);
            }
        }

        public static IAuthRemoteCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

        /**
         * Once a fallback is set, any further call throws. A null argument before that returns
         * false and sets nothing.
         */
        public static boolean setDefaultImpl(IAuthRemoteCallback remoteCallback) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (remoteCallback != null) {
                Stub.Proxy.sDefaultImpl = remoteCallback;
                return true;
            } else {
                return false;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // Rejects parcels written for a different interface token. The reads must
                    // follow the Proxy's write order: an int flag, where non-zero means true, then
                    // the ID string.
                    data.enforceInterface("com.heytap.msp.v2.auth.IAuthRemoteCallback");
                    boolean result = data.readInt() != 0;
                    String uniqueID = data.readString();
                    this.onAuth(result, uniqueID);
                    reply.writeNoException();
                    return true;
                // Answers a caller asking for this binder's interface descriptor.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.heytap.msp.v2.auth.IAuthRemoteCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAuthRemoteCallback {
            public static IAuthRemoteCallback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onAuth(boolean result, String uniqueID) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.heytap.msp.v2.auth.IAuthRemoteCallback");
                    data.writeInt(result ? 1 : 0);
                    data.writeString(uniqueID);
                    // Flag 0 makes this a two-way call that waits for the reply. If the remote
                    // side did not handle the code and a default implementation is set, the call
                    // is served locally instead.
                    boolean _status = this.mRemote.transact(1, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onAuth(result, uniqueID);
                        return;
                    }

                    // Rethrows any exception that the remote onTransact wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            public String getInterfaceDescriptor() {
                return "com.heytap.msp.v2.auth.IAuthRemoteCallback";
            }
        }
    }

    class Default implements IAuthRemoteCallback {
        public void onAuth(boolean result, String uniqueID) {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}

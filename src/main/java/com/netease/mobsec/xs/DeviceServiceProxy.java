package com.netease.mobsec.xs;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class DeviceServiceProxy implements IInterface {
    public final IBinder binder;

    public DeviceServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    public String getIdentifier() throws RemoteException {
        final int methodId = 1;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DeviceUtils.decodeDescriptor(
                    new char[]{}, ""));
            binder.transact(methodId, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean setEnabled(boolean enabled) throws RemoteException {
        final int methodId = 2;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DeviceUtils.decodeDescriptor(
                    new char[]{
                    (char) 'F',
                    (char) '\u008b',
                    (char) ':',
                    (char) '\u00a8',
                    (char) '2',
                    (char) '\u008b',
                    (char) '\u00bf',
                    (char) 'r',
                    (char) '\u00fb',
                    (char) '\u00f1',
                    (char) '\u00fa',
                    (char) '2',
                    (char) '\u00a7',
                    (char) '\u001a',
                    (char) '\u00a5',
                    (char) '\u00b0',
                    (char) '\u00b3',
                    (char) '\u00ba',
                    (char) 'g',
                    (char) '\u0082',
                    (char) '\u00eb',
                    (char) ';',
                    (char) '\u000b',
                    (char) 'B',
                    (char) '\u00a6',
                    (char) '\u000b',
                    (char) '2',
                    (char) 'p',
                    (char) '2',
                    (char) '\u00aa',
                    (char) '_',
                    (char) '\u00d1',
                    (char) '\u00ba',
                    (char) '\u00b1',
                    (char) 's',
                    (char) 'R',
                    (char) '\u0018',
                    (char) '\u00e2',
                    (char) '\u00aa',
                    (char) '\u00b0',
                    (char) '\u00b5',
                    (char) ':',
                    (char) '(',
                    (char) '\u00e2',
                    (char) '\u008b',
                    (char) 'P',
                    (char) '\u00ea',
                    (char) '\u00a6',
                    (char) '\u0082',
                    (char) '\u00eb',
                    (char) '\u00d4',
                    (char) '\u0010',
                    (char) '\u0094',
                    (char) '\u0001',
                    (char) '\u007f',
                    (char) '\u00f2',
                    (char) 'Z',
                    (char) 'P',
                    (char) '\u00d3',
                    (char) '\u00b6',
                    (char) '&',
                    (char) '\u00f6',
                    (char) '\u00ca',
                    (char) '\u00d2',
                    (char) '\u0014',
                    (char) '[',
                    (char) '>',
                    (char) 'B',
            }, ""));
            data.writeInt(enabled ? 1 : 0);
            binder.transact(methodId, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}

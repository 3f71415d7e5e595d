// Stand-in for the service platform app's binder (not served); the app is not installed here, so
// no instance is ever handed out.
package com.heytap.msp;

import android.os.IInterface;
import android.os.RemoteException;

public interface IBizBinder extends IInterface {
    void execute(IpcRequest request, IBizBinderCallback callback) throws RemoteException;
}

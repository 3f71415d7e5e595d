// Stand-in for the service platform's binder callback (com.heytap.msp.kit.base, not served). The
// service runs in another app, so no binder is ever called here; Stub is a local Binder.
package com.heytap.msp.kit.base;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface ICallback extends IInterface {
    void onSuccess(String result);

    void onBundle(Bundle bundle);

    void onFail(int code, String message);

    abstract class Stub extends Binder implements ICallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

// Stand-in for the service platform's answer callback (com.heytap.msp, not served); Stub is the
// local Binder that the platform app calls.
package com.heytap.msp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IMspCallback extends IInterface {
    void callback(MspResponse response);

    abstract class Stub extends Binder implements IMspCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

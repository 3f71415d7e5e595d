// Stand-in for the device's FIDO2 client app (a platform app, not part of this product): its bound
// service for org.fidoalliance.aidl.FIDO_OPERATION, which the SDK's support check calls. Each request
// is run on the device's authenticator (Fido2SdkActivity.answer); the answer goes to the listener.
package fido2.device;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.normelia.fido2.sdk.FidoOperation;
import com.normelia.fido2.sdk.FidoResponseListener;
import com.normelia.fido2sdk.common.Fido2SdkActivity;

public class Fido2ClientService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new FidoOperation.Stub() {
            @Override
            public void process(Intent request, FidoResponseListener listener) {
                listener.onResult(Fido2SdkActivity.answer(request));
            }
        };
    }
}

// Stand-in for the device's FIDO2 client app (a platform app, not part of this product): its activity
// for org.fidoalliance.intent.FIDO_OPERATION (application/fido.fido2_client+json). It runs the request
// on the device's authenticator (Fido2SdkActivity.answer) and returns the answer as its result.
package fido2.device;

import android.app.Activity;
import android.os.Bundle;

import com.normelia.fido2sdk.common.Fido2SdkActivity;

public class Fido2ClientActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, Fido2SdkActivity.answer(getIntent()));
        finish();
    }
}

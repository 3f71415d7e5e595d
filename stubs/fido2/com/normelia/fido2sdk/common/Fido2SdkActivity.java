// Stand-in for the FIDO2 SDK's authenticator screen (com.normelia.fido2sdk.common, not served). A
// FIDO2 authenticator is part of the device; this device has none, so every request is answered with
// status 11 ("not supported", which the client turns into NO_SUPPORT) unless a test sets [status]
// and [message] (the authenticator's JSON reply). The answer goes back through the Messenger the
// client put in the "messenger" extra, and the screen closes.
package com.normelia.fido2sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class Fido2SdkActivity extends Activity {
    /** Status of the authenticator's answer; 11 = not supported. Only a test sets another. */
    public static volatile int status = 11;
    /** JSON message of the authenticator's answer; only a test sets it. */
    public static volatile String message = null;

    /** The answer intent to a request intent (its "requestid" and "versionCode" are kept). */
    public static Intent answer(Intent request) {
        Intent reply = new Intent();
        reply.putExtra("status", status);
        reply.putExtra("requestid", request == null ? 0 : request.getIntExtra("requestid", 0));
        reply.putExtra("versionCode", request == null ? 0 : request.getIntExtra("versionCode", 0));
        reply.putExtra("message", message);
        return reply;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Messenger messenger = intent.getParcelableExtra("messenger");
        if (messenger != null) {
            Message reply = Message.obtain();
            reply.arg1 = RESULT_OK;
            reply.obj = answer(intent.getParcelableExtra("request"));
            try {
                messenger.send(reply);
            } catch (RemoteException e) {
                // the client has gone; nothing is waiting for the answer
            }
        }
        finish();
    }
}

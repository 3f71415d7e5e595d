// Stand-in for the FIDO2 SDK's authenticator screen (com.normelia.fido2sdk.common, not served). It
// starts the request (an intent to the device's FIDO2 client app, fido2.device stand-in) for a result
// and sends that result back through the Messenger the client put in the "messenger" extra.
// [answer] is the device's authenticator: every request is answered with status 11 ("not supported",
// which the client turns into NO_SUPPORT) unless a test sets [status] (and [message], the
// authenticator's JSON reply). With status 0 and no message, a fingerprint authenticator answers per
// request: the support probe (rp "com.fido2.checksupport") with its authenticator list, a
// registration with a new credential.
package com.normelia.fido2sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.normelia.fido2sdk.osec.bean.ClientMessageData;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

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
        reply.putExtra("message", message == null && status == 0 && request != null ? device(request) : message);
        return reply;
    }

    /** The fingerprint authenticator's reply (ClientMessageData JSON) to a request, by its operation. */
    static String device(Intent request) {
        if (!"REG".equals(request.getStringExtra("operation"))) return null;
        ClientMessageData d = new ClientMessageData();
        if (String.valueOf(request.getStringExtra("message")).contains("com.fido2.checksupport")) {
            // authenticator data: rpIdHash(32), flags ED, counter(4), extensions
            // {"g": bytes([{0: aaguid}])}; index 0 is the fingerprint authenticator
            byte[] aaguid = "0000000000000051".getBytes(StandardCharsets.US_ASCII);
            byte[] ext = {(byte) 0xA1, 0x61, 'g', 0x54, (byte) 0x81, (byte) 0xA1, 0x00, 0x70};
            byte[] data = new byte[37 + ext.length + aaguid.length];
            data[32] = (byte) 0x80;
            System.arraycopy(ext, 0, data, 37, ext.length);
            System.arraycopy(aaguid, 0, data, 37 + ext.length, aaguid.length);
            d.authenticatorData = data;
        } else {
            d.credentialId = UUID.randomUUID().toString().getBytes(StandardCharsets.US_ASCII);
            d.clientDataJson = "{\"type\":\"webauthn.create\"}".getBytes(StandardCharsets.UTF_8);
            d.attestationObject = new byte[] {(byte) 0xA1, 0x63, 'f', 'm', 't', 0x64, 'n', 'o', 'n', 'e'};
        }
        return new Gson().toJson(d);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(getIntent().getParcelableExtra("request"), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Messenger messenger = getIntent().getParcelableExtra("messenger");
        if (messenger != null) {
            Message reply = Message.obtain();
            reply.arg1 = resultCode;
            reply.obj = data;
            try {
                messenger.send(reply);
            } catch (RemoteException e) {
                // the client has gone; nothing is waiting for the answer
            }
        }
        finish();
    }
}

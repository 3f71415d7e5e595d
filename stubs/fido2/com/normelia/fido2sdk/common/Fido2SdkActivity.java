// Stand-in for the FIDO2 SDK's authenticator screen (com.normelia.fido2sdk.common, not served). It
// starts the request (an intent to the device's FIDO2 client app, fido2.device stand-in) for a result
// and sends that result back through the Messenger the client put in the "messenger" extra.
// [answer] is the device's authenticator: every request is answered with status 11 ("not supported",
// which the client turns into NO_SUPPORT) unless a test sets [status] (and [message], the
// authenticator's JSON reply). With status 0 and no message, a fingerprint authenticator answers per
// request: the support probe (rp "com.fido2.checksupport") with its authenticator list, a
// registration with a new credential (a P-256 key pair kept in [credentials]; the attestation
// "none" carries its public key as COSE), a sign request with an assertion that the credential of
// the request's allow list signs (WebAuthn: ES256 over authenticatorData and the hash of
// clientDataJSON), or, when the device holds none of them, "credentials not found".
package com.normelia.fido2sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.normelia.fido2sdk.osec.bean.ClientMessageData;

import com.normelia.fido2sdk.parameter.PublicKeyCredentialCreationOptions;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialDescriptor;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialRequestOptions;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Fido2SdkActivity extends Activity {
    /** Status of the authenticator's answer; 11 = not supported. Only a test sets another. */
    public static volatile int status = 11;
    /** JSON message of the authenticator's answer; only a test sets it. */
    public static volatile String message = null;
    /** The device's credentials: id (Base64url) to its rp id and key pair; gone when the device's fingerprints change. */
    public static final Map<String, Map.Entry<String, KeyPair>> credentials = new ConcurrentHashMap<>();

    /** The answer intent to a request intent (its "requestid" and "versionCode" are kept). */
    public static Intent answer(Intent request) {
        Intent reply = new Intent();
        boolean own = message == null && status == 0 && request != null;
        String text = own ? device(request) : message;
        boolean notFound = own && text == null && "SIGN".equals(request.getStringExtra("operation"));
        reply.putExtra("status", notFound ? 127 : status);
        reply.putExtra("requestid", request == null ? 0 : request.getIntExtra("requestid", 0));
        reply.putExtra("versionCode", request == null ? 0 : request.getIntExtra("versionCode", 0));
        // the authenticator's "credentials not found" (46, of the extended codes)
        reply.putExtra("message", notFound ? "{\"errorCode\":302}" : text);
        return reply;
    }

    /** The fingerprint authenticator's reply (ClientMessageData JSON) to a request, by its operation. */
    static String device(Intent request) {
        if ("SIGN".equals(request.getStringExtra("operation"))) {
            return sign(new Gson().fromJson(request.getStringExtra("message"), PublicKeyCredentialRequestOptions.class));
        }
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
            PublicKeyCredentialCreationOptions options = new Gson().fromJson(request.getStringExtra("message"), PublicKeyCredentialCreationOptions.class);
            d.credentialId = UUID.randomUUID().toString().getBytes(StandardCharsets.US_ASCII);
            d.clientDataJson = clientData("webauthn.create", options.getChallenge());
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                generator.initialize(new ECGenParameterSpec("secp256r1"));
                KeyPair keys = generator.generateKeyPair();
                credentials.put(base64(d.credentialId), Map.entry(options.getRp().id, keys));
                ECPublicKey key = (ECPublicKey) keys.getPublic();
                // authenticatorData: rpIdHash, flags UP|UV|AT, counter, aaguid, credential id, COSE key {1: 2, 3: -7, -1: 1, -2: x, -3: y}
                ByteArrayOutputStream data = authData(options.getRp().id, 0x45);
                data.write(new byte[16], 0, 16);
                data.write(0);
                data.write(d.credentialId.length);
                data.write(d.credentialId, 0, d.credentialId.length);
                data.write(new byte[] {(byte) 0xA5, 0x01, 0x02, 0x03, 0x26, 0x20, 0x01, 0x21, 0x58, 0x20}, 0, 10);
                data.write(coordinate(key.getW().getAffineX()), 0, 32);
                data.write(new byte[] {0x22, 0x58, 0x20}, 0, 3);
                data.write(coordinate(key.getW().getAffineY()), 0, 32);
                // attestation object {"fmt": "none", "attStmt": {}, "authData": bytes}
                ByteArrayOutputStream att = new ByteArrayOutputStream();
                att.write(new byte[] {(byte) 0xA3, 0x63, 'f', 'm', 't', 0x64, 'n', 'o', 'n', 'e',
                        0x67, 'a', 't', 't', 'S', 't', 'm', 't', (byte) 0xA0, 0x68, 'a', 'u', 't', 'h', 'D', 'a', 't', 'a', 0x58}, 0, 29);
                att.write(data.size());
                att.write(data.toByteArray(), 0, data.size());
                d.attestationObject = att.toByteArray();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return new Gson().toJson(d);
    }

    /** An assertion of the first credential of the allow list that the device holds for the rp; null when it holds none. */
    static String sign(PublicKeyCredentialRequestOptions options) {
        if (options.getAllowList() == null) return null;
        for (PublicKeyCredentialDescriptor allowed : options.getAllowList()) {
            Map.Entry<String, KeyPair> credential = credentials.get(base64(allowed.id));
            if (credential == null || !credential.getKey().equals(options.getRpId())) continue;
            ClientMessageData d = new ClientMessageData();
            d.credentialId = allowed.id;
            d.clientDataJson = clientData("webauthn.get", options.getChallenge());
            d.authenticatorData = authData(options.getRpId(), 0x05).toByteArray(); // flags UP|UV
            try {
                Signature signature = Signature.getInstance("SHA256withECDSA");
                signature.initSign(credential.getValue().getPrivate());
                signature.update(d.authenticatorData);
                signature.update(MessageDigest.getInstance("SHA-256").digest(d.clientDataJson));
                d.signature = signature.sign();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            return new Gson().toJson(d);
        }
        return null;
    }

    private static byte[] clientData(String type, byte[] challenge) {
        return ("{\"type\":\"" + type + "\",\"challenge\":\"" + base64(challenge) + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    /** rpIdHash, flags and a zero signature counter. */
    private static ByteArrayOutputStream authData(String rpId, int flags) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            data.write(MessageDigest.getInstance("SHA-256").digest(rpId.getBytes(StandardCharsets.UTF_8)), 0, 32);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        data.write(new byte[] {(byte) flags, 0, 0, 0, 0}, 0, 5);
        return data;
    }

    private static byte[] coordinate(BigInteger value) {
        byte[] bytes = value.toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(bytes.length, 32);
        System.arraycopy(bytes, bytes.length - n, out, 32 - n, n);
        return out;
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes == null ? new byte[0] : bytes);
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

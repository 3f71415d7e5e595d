/*
 * Implements the FIDO2 service operations: it serializes options, sends them over a transport
 * chosen from the SDK mode, and turns the parsed reply into Fido2Response objects or authenticator
 * lists. Each public operation calls initCommunication and then sendRequest. sendRequest
 * serializes access through a fair lock, checks that the reply echoes the random request id,
 * records the reply version and routes non-zero statuses through an error disposer chosen by that
 * version. convertExtensions rewrites the extensions map in place before registration and sign
 * requests. The responseVersion field carries state from sendRequest to enumerateAuthenticators.
 */
package fido2.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import app.fido.Fido2Service;

import com.normelia.fido2sdk.Authenticator;
import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.Fido2Response;
import com.normelia.fido2sdk.Fido2Sdk;
import com.normelia.fido2sdk.Fido2SdkStatus;
import com.normelia.fido2sdk.cbor.CborException;
import com.normelia.fido2sdk.common.AuthenticatorMenu;
import com.normelia.fido2sdk.osec.bean.ClientMessageData;
import com.normelia.fido2sdk.osec.communication.Operation;
import com.normelia.fido2sdk.parameter.DeleteOptions;
import com.normelia.fido2sdk.parameter.ExtensionsDevicePublicKey;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialCreationOptions;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialOptions;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialRequestOptions;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialType;
import com.normelia.fido2sdk.parameter.QueryCredentialsOptions;

import fido2.api.CredentialInfo;
import fido2.client.logging.LogUtil2;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class Fido2ApiClient implements Fido2Service {

    private static final String TAG = "ApiClientOSEC";

    /**
     * Any mode other than the three named ones, including null, falls back to the activity
     * transport. A transport whose baseIntent is null is rejected with NO_SUPPORT naming the mode,
     * so callers never receive a transport without an intent.
     */
    public static FidoCommunication initCommunication(WeakReference<Context> contextReference, Fido2Sdk.Mode mode) throws Fido2Exception {
        FidoCommunication communication;
        String modeName;
        if (Fido2Sdk.Mode.SERVICE_ACCOUNT == mode) {
            // Account service mode also sets the SDK singleton's mode to null before building its
            // transport.
            Fido2Sdk.getInstance().setMode(null);
            modeName = Fido2Sdk.Mode.SERVICE_ACCOUNT.name();
            communication = new AccountServiceTransport(contextReference);
        } else if (Fido2Sdk.Mode.SERVICE == mode) {
            modeName = Fido2Sdk.Mode.SERVICE.name();
            communication = new ServiceCommunicator(contextReference);
        } else if (Fido2Sdk.Mode.FRAGMENT == mode) {
            modeName = Fido2Sdk.Mode.FRAGMENT.name();
            communication = new FragmentCommunication(contextReference);
        } else {
            modeName = Fido2Sdk.Mode.ACTIVITY.name();
            communication = new ActivityCommunicator(contextReference);
        }
        Fido2Log.info(TAG,"initCommunication "+modeName);
        if (communication.baseIntent == null) {
            Fido2SdkStatus status = Fido2SdkStatus.NO_SUPPORT;
            throw new Fido2Exception(status.getCode(),status.getMessage(modeName));
        }
        return communication;
    }

    /**
     * Fair lock shared by every sendRequest call on this instance that doesn't pass noLock, so
     * such requests run one at a time in arrival order.
     */
    public final ReentrantLock lock = new ReentrantLock(true);

    /**
     * Version code of the last reply that passed the request id check. It is written even when
     * that reply carried an error status, and enumerateAuthenticators copies it onto each
     * authenticator.
     */
    public int responseVersion;

    @Override
    public final boolean isAvailable(WeakReference<Context> contextReference) {
        Fido2Log.info(TAG,"isSupported");
        // Availability is judged by the fragment transport alone, whatever mode later calls use.
        return new FragmentCommunication(contextReference).baseIntent != null;
    }

    @Override
    public final Fido2Response getCredential(WeakReference<Context> contextReference, PublicKeyCredentialRequestOptions options, Fido2Sdk.Mode mode) throws Fido2Exception {
        Fido2Log.info(TAG,"authentication");
        FidoCommunication communication = initCommunication(contextReference,mode);
        // Extensions are rewritten in place before serializing, so this call changes the caller's
        // options object.
        convertExtensions(options);
        String requestData = RequestSerializer.serialize(options);
        ClientMessageData message = sendRequest(communication,requestData,Operation.SIGN, options.getTimeoutSeconds(), false);
        Fido2SdkStatus errorStatus = Fido2SdkStatus.ERROR_RESPONSE_PARSE;
        // Signature, client data JSON and authenticator data must all be non-empty; each one that
        // isn't fails with ERROR_RESPONSE_PARSE naming the field. The credential id, user handle
        // and device public key are optional and are only added when present.
        if (message == null) {
            throw new Fido2Exception(errorStatus.getCode(),errorStatus.getMessage("message is null"));
        }
        byte[] signature = message.signature;
        if (signature == null || signature.length == 0) {
            throw new Fido2Exception(errorStatus.getCode(),errorStatus.getMessage("signature null"));
        }
        byte[] clientDataJson = message.clientDataJson;
        if (clientDataJson == null || clientDataJson.length == 0) {
            throw new Fido2Exception(errorStatus.getCode(),errorStatus.getMessage("clientDataJson null"));
        }
        byte[] authenticatorData = message.authenticatorData;
        if (authenticatorData == null || authenticatorData.length == 0) {
            throw new Fido2Exception(errorStatus.getCode(),errorStatus.getMessage("authenticatorData null"));
        }
        Fido2Response result = new Fido2Response();
        Fido2Response.ResponseData data = new Fido2Response.ResponseData();
        byte[] pkId = message.credentialId;
        if(pkId != null && pkId.length > 0){
            data.setAssertion(Base64Util.encodeBase64(pkId));
            data.setCredentialId(PublicKeyCredentialType.PUBLIC_KEY.toString());
        }
        HashMap<String, Object> client = new HashMap<>();
        client.put("signature",Base64Util.encodeBase64(message.signature));
        client.put("clientDataJSON",Base64Util.encodeBase64(message.clientDataJson));
        client.put("authenticatorData",Base64Util.encodeBase64(message.authenticatorData));
        byte[] userHandle = message.userHandle;
        if (userHandle != null && userHandle.length > 0) {
            client.put("userHandle",Base64Util.encodeBase64(userHandle));
        }
        data.setClientData(client);
        HashMap<String, Object> auth;
        // Auth data is set only when a device public key came back, and is left unset otherwise.
        byte[] devicePubKey = message.devicePubKey;
        if (devicePubKey != null && devicePubKey.length > 0) {
            auth = new HashMap<>();
            auth.put("devicePubKey",Base64Util.encodeBase64(message.devicePubKey));
            data.setAuthData(auth);
        }
        result.setResponse(data);
        return result;
    }

    @Override
    public final Fido2Response makeCredential(WeakReference<Context> contextReference, PublicKeyCredentialCreationOptions options, Fido2Sdk.Mode mode) throws Fido2Exception {
        Fido2Log.info(TAG,"registration");
        FidoCommunication communication = initCommunication(contextReference,mode);
        convertExtensions(options);
        String requestData = RequestSerializer.serialize(options);
        // Registration requires the attestation object, client data JSON and credential id.
        // Transports and the device public key are optional.
        ClientMessageData message = sendRequest(communication, requestData, Operation.REG, options.getTimeoutSeconds(), false);
        Fido2SdkStatus errorStatus = Fido2SdkStatus.ERROR_RESPONSE_PARSE;
        if (message == null) {
            throw new Fido2Exception(errorStatus.getCode(),errorStatus.getMessage("message is null"));
        }
        byte[] attestationObject = message.attestationObject;
        if (attestationObject == null || attestationObject.length == 0) {
            throw new Fido2Exception(errorStatus.getCode(),errorStatus.getMessage("attestationObject null"));
        }
        byte[] clientDataJson = message.clientDataJson;
        if (clientDataJson == null || clientDataJson.length == 0) {
            throw new Fido2Exception(errorStatus.getCode(),errorStatus.getMessage("clientDataJson null"));
        }
        byte[] credentialId = message.credentialId;
        if (credentialId == null || credentialId.length == 0) {
            throw new Fido2Exception(errorStatus.getCode(),errorStatus.getMessage("credentialId null"));
        }
        Fido2Response result = new Fido2Response();
        Fido2Response.ResponseData data = new Fido2Response.ResponseData();
        data.setAssertion(Base64Util.encodeBase64(message.credentialId));
        data.setCredentialId(PublicKeyCredentialType.PUBLIC_KEY.toString());
        HashMap<String, Object> client = new HashMap<>();
        client.put("clientDataJSON",Base64Util.encodeBase64(message.clientDataJson));
        client.put("attestationObject",Base64Util.encodeBase64(message.attestationObject));
        String[] transports = message.transports;
        if (transports != null && transports.length > 0) {
            client.put("transports",transports);
        }
        data.setClientData(client);
        HashMap<String, Object> auth;
        byte[] devicePubKey = message.devicePubKey;
        if (devicePubKey != null && devicePubKey.length > 0) {
            auth = new HashMap<>();
            auth.put("devicePubKey",Base64Util.encodeBase64(message.devicePubKey));
            data.setAuthData(auth);
        }
        result.setResponse(data);
        return result;
    }

    @Override
    public final Fido2Response queryCredentials(WeakReference<Context> contextReference, QueryCredentialsOptions options, Fido2Sdk.Mode mode) throws Fido2Exception {
        Fido2Log.info(TAG,"getCredentials");
        FidoCommunication communication = initCommunication(contextReference,mode);
        // The authenticator index is forced to the passkeys entry, overwriting any value the
        // caller set.
        options.setAkIndex(AuthenticatorMenu.PASSKEYS.index);
        String requestData = RequestSerializer.serialize(options);
        ClientMessageData message = sendRequest(communication, requestData, Operation.QUERY, options.getTimeoutSeconds(), false);
        if (message == null) {
            Fido2SdkStatus errorStatus = Fido2SdkStatus.ERROR_RESPONSE_PARSE;
            throw new Fido2Exception(errorStatus.getCode(),errorStatus.getMessage("message is null"));
        }
        Fido2Response response = new Fido2Response();
        try {
            // The credential list is CBOR, and a decoding failure becomes ERROR_RESPONSE_PARSE
            // with the exception text. When the parser yields no credential array, the response
            // carries an empty list rather than null.
            CredentialListParser credentialListParser = CredentialListParser.parse(message.credentialList);
            ArrayList<CredentialInfo> data = new ArrayList<CredentialInfo>();
            if(credentialListParser.credentials != null)
                for(CredentialListParser.CredentialEntry entry : credentialListParser.credentials) {
                    CredentialInfo c = new CredentialInfo();

                    // User and display names are turned from bytes into UTF-8 text, while the
                    // credential id is Base64 encoded and rpId is copied as is.
                    c.setUserName(Base64Util.toUtf8String(entry.userName));
                    c.setCredentialId(Base64Util.encodeBase64(entry.credentialId));
                    c.setDisplayName(Base64Util.toUtf8String(entry.displayName));
                    c.setRpId(entry.rpId);
                    data.add(c);
                }
            response.setExtras(data);
            return response;
        } catch (CborException e) {
            e.printStackTrace();
            Fido2SdkStatus errorStatus = Fido2SdkStatus.ERROR_RESPONSE_PARSE;
            throw new Fido2Exception(errorStatus.getCode(),errorStatus.getMessage(e.toString()));
        }
    }

    @Override
    public final Fido2Response deleteCredential(WeakReference<Context> contextReference, DeleteOptions options, Fido2Sdk.Mode mode) throws Fido2Exception {
        Fido2Log.info(TAG,"delete");
        FidoCommunication communication = initCommunication(contextReference,mode);
        options.setAkIndex(AuthenticatorMenu.PASSKEYS.index);
        String requestData = RequestSerializer.serialize(options);
        // The reply message is ignored because failure arrives only as an exception from
        // sendRequest. Reaching the next line means the reply had status 0.
        sendRequest(communication, requestData, Operation.DELETE, options.getTimeoutSeconds(),false);
        Fido2Response result = new Fido2Response();
        result.setFlag(true);
        return result;
    }

    @Override
    public final List<Authenticator> enumerateAuthenticators(WeakReference<Context> contextReference, PublicKeyCredentialCreationOptions options, Fido2Sdk.Mode mode) throws Fido2Exception {
        Fido2Log.info(TAG,"getAuthenticators");
        FidoCommunication communication = initCommunication(contextReference,mode);
        String requestData = RequestSerializer.serialize(options);
        ClientMessageData message;
        try {
            // noLock is true here, so this probe neither waits on nor holds the shared lock.
            message = sendRequest(communication, requestData, Operation.REG, options.getTimeoutSeconds(), true);
        } catch (Fido2Exception e) {
            LogUtil2.report(6, "Fido2S-".concat(TAG), "getAuthenticators Fido2Exception", e);
            Log.e("Fido2S-".concat(TAG),"getAuthenticators Fido2Exception", e);
            int errorCode = e.getErrorCode();
            // NO_SUPPORT and UV_MISMATCH thrown by the disposers are tolerated, and the convertor
            // then gets a null message. Every other failure propagates, including the NO_SUPPORT
            // from initCommunication, which is raised before this try.
            if (errorCode == Fido2SdkStatus.NO_SUPPORT.getCode() || errorCode == Fido2SdkStatus.UV_MISMATCH.getCode()) {
                message = null;
            } else {
                throw e;
            }
        }
        ArrayList<Authenticator> authenticators = AuthenticatorConvertor.getAuthenticators(message);
        AuthenticatorCallback callback = new AuthenticatorCallback(this);
        for (int i = 0; i < authenticators.size(); ++i) {
            // Entries are cast to DeviceAuthenticator, so the convertor must return that type. All
            // of them share one callback and carry responseVersion as their client version.
            DeviceAuthenticator item = (DeviceAuthenticator) authenticators.get(i);
            item.setClientVersion(String.valueOf(responseVersion));
            item.setListener(callback);
        }
        return authenticators;
    }

    /**
     * A timeout of at least one second is truncated to whole seconds, so 2.9 becomes 2. Null or
     * anything below 1.0, such as 0.5, falls back to 60. The same value bounds both the wait for
     * the lock and the transport.
     */
    public final ClientMessageData sendRequest(FidoCommunication communication, String requestData, Operation operation, Double timeoutSeconds, boolean noLock) throws Fido2Exception {
        long timeout;;
        if (timeoutSeconds != null && timeoutSeconds >= 1.0) {
            timeout = timeoutSeconds.longValue();
        } else {
            timeout = 60;
        }

        boolean isLocked = false;
        try {
            if(!noLock) {
                Fido2Log.info(TAG,"sendRequest tryLock");
                // tryLock can throw InterruptedException, which the catch below turns into
                // SDK_ERROR. Failing to get the lock within the timeout throws TIMEOUT.
                isLocked = this.lock.tryLock(timeout, TimeUnit.SECONDS);
                Fido2Log.info(TAG,"sendRequest tryLock isLocked="+isLocked);
                if(!isLocked) {
                    Fido2SdkStatus status = Fido2SdkStatus.TIMEOUT;
                    throw new Fido2Exception(status.getCode(),status.getMessage());
                }
            }

            // A fresh random id per request lets the check below reject a reply that belongs to a
            // different request.
            int requestId = new Random().nextInt();
            communication.setTimeoutSeconds(timeout);
            final ClientResult response = communication.sendRequest(requestId, requestData, operation);

            Fido2SdkStatus errorStatus = Fido2SdkStatus.ERROR_RESPONSE_FIDO2;
            if (response == null) {
                throw new Fido2Exception(errorStatus.getCode(),errorStatus.getMessage("response is Null"));
            }
            if (response.requestId != requestId) {
                throw new Fido2Exception(errorStatus.getCode(),errorStatus.getMessage("Request ID does not match"));
            }

            // Stored before the status check, so even an error reply updates the version that
            // enumerateAuthenticators reads.
            this.responseVersion = response.versionCode;
            if(response.status != 0) {
                final String errorJson;
                // Version 199 takes the standard path and 200 the vendor path. A disposer either
                // throws its own mapped exception, which passes straight out of this method, or
                // returns JSON that becomes the message of an ERROR_RESPONSE_FIDO2 exception.
                if (response.versionCode < 200) {
                    errorJson = new ErrorDisposer.StandardErrorDisposer().toErrorJson(response);
                } else {
                    errorJson = new ErrorDisposer.VendorErrorDisposer().toErrorJson(response);
                }
                throw new Fido2Exception(errorStatus.getCode(),errorJson);
            }
            // With status 0 the parsed message is returned. getCredential, makeCredential and
            // queryCredentials treat a null result as a parse error.
            return response.parseMessage();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Fido2SdkStatus status = Fido2SdkStatus.SDK_ERROR;
            throw new Fido2Exception(status.getCode(),status.getMessage(e.toString()));
        } finally {
            // Unlocks only when the lock was really taken, which excludes noLock calls and failed
            // tryLock attempts.
            if (isLocked) {
                this.lock.unlock();
            }
        }
    }

    /**
     * Keeps extensions whose values are plain scalars, arrays of primitives, arrays of those boxed
     * types or String, or non-empty lists whose first element is such a scalar; only the first
     * list element is checked. An ExtensionsDevicePublicKey value is replaced, under the same key,
     * by the Base64 of its UTF-8 JSON. Everything else, such as null, a Float, a map or an empty
     * list, is removed.
     */
    public static void convertExtensions(PublicKeyCredentialOptions options) {
        if (options == null || options.getExtensions() == null) {
            return;
        }

        ArrayList<String> unSupportExtension = new ArrayList<>();
        ArrayMap<String, String> supportExtension = new ArrayMap<>();
        // Keys are only collected during the loop and the map is changed afterwards, so it isn't
        // modified while its entry set is being iterated.
        for (Map.Entry<String,Object> item : options.getExtensions().entrySet()) {
            String key = item.getKey();
            Object value = item.getValue();

            boolean isSupport = false;
            if (value instanceof String)
                isSupport = true;
            if (value instanceof Boolean)
                isSupport = true;
            if (value instanceof Integer)
                isSupport = true;
            if (value instanceof Long)
                isSupport = true;
            if (value instanceof Short)
                isSupport = true;
            if (value instanceof Double)
                isSupport = true;
            if (value instanceof Byte)
                isSupport = true;
            if (value instanceof Character)
                isSupport = true;
            if (isSupport) {
                continue;
            }

            if (null != value && value.getClass().isArray()) {
                Class componentType = value.getClass().getComponentType();
                if ((null != componentType) && (componentType.isPrimitive() || componentType.equals(String.class) || componentType.equals(Boolean.class) || componentType.equals(Integer.class) || componentType.equals(Long.class) || componentType.equals(Short.class) || componentType.equals(Double.class) || componentType.equals(Byte.class) || componentType.equals(Character.class))) {
                    isSupport = true;
                }
            }
            if (isSupport) {
                continue;
            }

            if (value instanceof List) {
                List<?> list = (List<?>) value;
                if (list.size() > 0) {
                    Object first = list.get(0);
                    if (first instanceof String) {
                        isSupport = true;
                    }
                    if (first instanceof Boolean) {
                        isSupport = true;
                    }
                    if (first instanceof Integer) {
                        isSupport = true;
                    }
                    if (first instanceof Long) {
                        isSupport = true;
                    }
                    if (first instanceof Short) {
                        isSupport = true;
                    }
                    if (first instanceof Double) {
                        isSupport = true;
                    }
                    if (first instanceof Byte) {
                        isSupport = true;
                    }
                    if (first instanceof Character) {
                        isSupport = true;
                    }
                    if (isSupport) {
                        continue;
                    }
                }
            }

            if (value instanceof ExtensionsDevicePublicKey) {
                String toJson = RequestSerializer.serialize((ExtensionsDevicePublicKey)value);
                if (!TextUtils.isEmpty(toJson)) {
                    supportExtension.put(key, Base64Util.encodeBase64(toJson.getBytes(StandardCharsets.UTF_8)));
                }
            }

            // Device public key entries reach this line too. Their key is removed below and then
            // put back from supportExtension with the encoded string, or dropped if the JSON was
            // empty.
            unSupportExtension.add(key);
        }
        for (String key : unSupportExtension) {
            options.getExtensions().remove(key);
        }
        // putAll runs after the removals so the re-added device public key entries survive.
        options.getExtensions().putAll(supportExtension);
    }
}

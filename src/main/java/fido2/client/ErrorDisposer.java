/*
 * Turns a non-zero client status into either a thrown Fido2Exception carrying a specific SDK
 * status, or a JSON error string. Two subclasses handle the two reply formats. The standard one
 * matches the status itself against offset codes. The vendor one first maps the shared statuses
 * and then, for status 127, matches the authenticator error code carried in the parsed message.
 * Both fall through to the base method, which throws for status 18 and otherwise builds JSON from
 * the status, the message's error code and text, and the version.
 */
package fido2.client;

import android.text.TextUtils;

import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.Fido2SdkStatus;
import com.normelia.fido2sdk.osec.bean.ClientMessageData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses override toErrorJson and call super last, so the base JSON is built only when no
 * specific mapping matched.
 */
public abstract class ErrorDisposer {

    // Unsigned value of the byte, shifted by 0x100 for extended codes
    public static int toErrorCode(byte b, boolean bool) {
        // For example, -10 (0xF6) yields 15 * 16 + 6 = 246, or 502 when bool is true. Results
        // without the offset stay in 0..255 and results with it in 256..511.
        int joinErrorCode = (((b >> 4) & 0x0F) * 16 + (b & 0xf));
        if (bool) {
            joinErrorCode += 0x100;
        }
        return joinErrorCode;
    }

    public String toErrorJson(ClientResult response) throws Fido2Exception {

        // The message may be null. Each use below checks for that, so a missing message only drops
        // the optional fields.
        ClientMessageData message = response.parseMessage();

        // Status 18 never produces JSON. It throws NOT_SECURITY, preferring the message's own
        // error text over the default status message when that text is non-empty.
        if (response.status == 18) {
            Fido2SdkStatus NOT_SECURITY = Fido2SdkStatus.NOT_SECURITY;
            String notSecurityMessage = NOT_SECURITY.getMessage();
            if (message != null && !TextUtils.isEmpty(message.errorMessage)) {
                notSecurityMessage = message.errorMessage;
            }
            throw new Fido2Exception(NOT_SECURITY.getCode(),notSecurityMessage);
        }

        // clientCode and version are always written. akCode is written only when the message error
        // code is non-zero, and message only when its text is non-empty. For status 4 with error
        // code 0 and no text, the result holds just clientCode and version.
        JSONObject errorObject = new JSONObject();
        try {
            errorObject.put("clientCode", response.status);
            if (message != null && message.errorCode != 0) {
                errorObject.put("akCode", message.errorCode);
            }
            if (message != null && !TextUtils.isEmpty(message.errorMessage)) {
                errorObject.put("message", message.errorMessage);
            }
            errorObject.put("version", response.versionCode);
        } catch (JSONException ignored) { }

        // Any JSONException was ignored above, so the string holds whatever keys were put before
        // it.
        return errorObject.toString();
    }

    /**
     * Maps the statuses both disposers share: 3 to USER_CANCEL, 5 to TIMEOUT and 11 to NO_SUPPORT.
     * Any other status returns without effect, so the caller goes on with its own checks.
     */
    public static void throwForStatus(int status) throws Fido2Exception {
        if (status == 3) {
            Fido2SdkStatus USER_CANCEL = Fido2SdkStatus.USER_CANCEL;
            throw new Fido2Exception(USER_CANCEL.getCode(),USER_CANCEL.getMessage());
        } else if (status == 5) {
            Fido2SdkStatus TIMEOUT = Fido2SdkStatus.TIMEOUT;
            throw new Fido2Exception(TIMEOUT.getCode(),TIMEOUT.getMessage());
        } else if (status == 11) {
            Fido2SdkStatus NO_SUPPORT = Fido2SdkStatus.NO_SUPPORT;
            throw new Fido2Exception(NO_SUPPORT.getCode(),NO_SUPPORT.getMessage("INVALID_STATE_ERR"));
        }
    }

    /**
     * Chosen by sendRequest when the reply version is 200 or higher.
     */
    public static final class VendorErrorDisposer extends ErrorDisposer {
        @Override
        public final String toErrorJson(ClientResult response) throws Fido2Exception {
            Fido2Log.info("Code200","disposeErrorCode status="+response.status+" version="+response.versionCode);
            // The shared statuses are checked before the message is parsed, so for 3, 5 or 11 the
            // message is never read.
            throwForStatus(response.status);
            ClientMessageData message = response.parseMessage();
            // The authenticator's own error code is carried in the message
            if (response.status == 127) {
                if (message!=null) {
                    // Codes built with false lie in 0..255 and codes built with true in 256..511,
                    // so the two groups cannot collide. A code matching none of these branches, or
                    // a null message, falls through to the base JSON.
                    if (message.errorCode == toErrorCode((byte) -10,false)) {
                        Fido2SdkStatus USE_PASSWORD = Fido2SdkStatus.USE_PASSWORD;
                        throw new Fido2Exception(USE_PASSWORD.getCode(),USE_PASSWORD.getMessage());
                    } else if (message.errorCode == toErrorCode((byte) 39,false)) {
                        Fido2SdkStatus USER_CANCEL = Fido2SdkStatus.USER_CANCEL;
                        throw new Fido2Exception(USER_CANCEL.getCode(),USER_CANCEL.getMessage());
                    } else if (message.errorCode == toErrorCode((byte) 47,false)) {
                        Fido2SdkStatus TIMEOUT = Fido2SdkStatus.TIMEOUT;
                        throw new Fido2Exception(TIMEOUT.getCode(),TIMEOUT.getMessage());
                    } else if (message.errorCode == toErrorCode((byte) 60,false)) { // 生物验证不匹配
                        Fido2SdkStatus UV_MISMATCH = Fido2SdkStatus.UV_MISMATCH;
                        throw new Fido2Exception(UV_MISMATCH.getCode(),UV_MISMATCH.getMessage());
                    } else if(message.errorCode == toErrorCode((byte) -11,false)) {
                        Fido2SdkStatus AGAIN_LATER = Fido2SdkStatus.AGAIN_LATER;
                        throw new Fido2Exception(AGAIN_LATER.getCode(),AGAIN_LATER.getMessage());
                    } else if(message.errorCode == toErrorCode((byte) 48,true)) {
                        Fido2SdkStatus REPEAT_REGISTRATION = Fido2SdkStatus.REPEAT_REGISTRATION;
                        throw new Fido2Exception(REPEAT_REGISTRATION.getCode(),REPEAT_REGISTRATION.getMessage());
                    } else if(message.errorCode == toErrorCode((byte) 25,true)) {
                        Fido2SdkStatus REPEAT_REGISTRATION = Fido2SdkStatus.REPEAT_REGISTRATION;
                        throw new Fido2Exception(REPEAT_REGISTRATION.getCode(),REPEAT_REGISTRATION.getMessage());
                    } else if(message.errorCode == toErrorCode((byte) -100,true) ||
                            message.errorCode == toErrorCode((byte) -102,true)) {
                        Fido2SdkStatus NOT_REGISTERED = Fido2SdkStatus.NOT_REGISTERED;
                        throw new Fido2Exception(NOT_REGISTERED.getCode(),NOT_REGISTERED.getMessage());
                    } else if(message.errorCode == toErrorCode((byte) -13,false)) {
                        Fido2SdkStatus NO_SUPPORT = Fido2SdkStatus.NO_SUPPORT;
                        throw new Fido2Exception(NO_SUPPORT.getCode(),NO_SUPPORT.getMessage("vendor"));
                    } else if(message.errorCode == toErrorCode((byte) 46,true)) {
                        Fido2SdkStatus NOT_CREDENTIALS = Fido2SdkStatus.NOT_CREDENTIALS;
                        throw new Fido2Exception(NOT_CREDENTIALS.getCode(),NOT_CREDENTIALS.getMessage());
                    } else if(message.errorCode == toErrorCode((byte) -104,true)) {
                        Fido2SdkStatus STORE_FULL = Fido2SdkStatus.STORE_FULL;
                        throw new Fido2Exception(STORE_FULL.getCode(),STORE_FULL.getMessage());
                    }
                }
            }
            // Reached for status 127 with an unmapped or missing code, and for any other status
            // not handled by throwForStatus, including 18, which the base method throws for.
            return super.toErrorJson(response);
        }
    }

    /**
     * Chosen by sendRequest for reply versions below 200. Unlike the vendor path, the status
     * itself holds the code, always with the 0x100 offset.
     */
    public static final class StandardErrorDisposer extends ErrorDisposer {
        @Override
        public final String toErrorJson(ClientResult response) throws Fido2Exception {
            Fido2Log.info("Code1","disposeErrorCode status="+response.status+" version="+response.versionCode);
            throwForStatus(response.status);
            // Each comparison value is the byte's unsigned value plus 256; for example -100 gives
            // 156 + 256 = 412. So statuses 3, 5, 11 and 18 never collide with this table.
            if (response.status == toErrorCode((byte) 39,true)) {
                Fido2SdkStatus USER_CANCEL = Fido2SdkStatus.USER_CANCEL;
                throw new Fido2Exception(USER_CANCEL.getCode(),USER_CANCEL.getMessage());
            } else if (response.status == toErrorCode((byte) 47,true)) {
                Fido2SdkStatus TIMEOUT = Fido2SdkStatus.TIMEOUT;
                throw new Fido2Exception(TIMEOUT.getCode(),TIMEOUT.getMessage());
            } else if(response.status == toErrorCode((byte) 127,true)) { // 生物验证不匹配
                Fido2SdkStatus UV_MISMATCH = Fido2SdkStatus.UV_MISMATCH;
                throw new Fido2Exception(UV_MISMATCH.getCode(),UV_MISMATCH.getMessage());
            } else if(response.status == toErrorCode((byte) 48,true)) {
                Fido2SdkStatus REPEAT_REGISTRATION = Fido2SdkStatus.REPEAT_REGISTRATION;
                throw new Fido2Exception(REPEAT_REGISTRATION.getCode(),REPEAT_REGISTRATION.getMessage());
            } else if(response.status == toErrorCode((byte) 25,true)) {
                Fido2SdkStatus REPEAT_REGISTRATION = Fido2SdkStatus.REPEAT_REGISTRATION;
                throw new Fido2Exception(REPEAT_REGISTRATION.getCode(),REPEAT_REGISTRATION.getMessage());
            } else if(response.status == toErrorCode((byte) -100,true) ||
                    response.status == toErrorCode((byte) -102,true)) {
                Fido2SdkStatus NOT_REGISTERED = Fido2SdkStatus.NOT_REGISTERED;
                throw new Fido2Exception(NOT_REGISTERED.getCode(),NOT_REGISTERED.getMessage());
            } else if(response.status == toErrorCode((byte) -13,true)) {
                Fido2SdkStatus NO_SUPPORT = Fido2SdkStatus.NO_SUPPORT;
                throw new Fido2Exception(NO_SUPPORT.getCode(),NO_SUPPORT.getMessage("vendor"));
            } else if(response.status == toErrorCode((byte) 46,true)) {
                Fido2SdkStatus NOT_CREDENTIALS = Fido2SdkStatus.NOT_CREDENTIALS;
                throw new Fido2Exception(NOT_CREDENTIALS.getCode(),NOT_CREDENTIALS.getMessage());
            } else if(response.status == toErrorCode((byte) -104,true)) {
                Fido2SdkStatus STORE_FULL = Fido2SdkStatus.STORE_FULL;
                throw new Fido2Exception(STORE_FULL.getCode(),STORE_FULL.getMessage());
            }
            // Any status not matched above becomes JSON, which sendRequest then wraps in an
            // ERROR_RESPONSE_FIDO2 exception.
            return super.toErrorJson(response);
        }
    }
}

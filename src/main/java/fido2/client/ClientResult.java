/*
 * Unpacks the reply Intent from the FIDO2 service into immutable fields and can parse its message
 * JSON into ClientMessageData. The constructor checks the required extras up front, so any
 * instance has a status and a request id. parseMessage reads only the first JSON value in message
 * and passes it to JsonMapper by shape.
 */
package fido2.client;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.Fido2SdkStatus;
import com.normelia.fido2sdk.osec.bean.ClientMessageData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class ClientResult {
    public final int status;
    public final int requestId;
    public final String message;
    public final int versionCode;

    public ClientResult(Intent result) throws Fido2Exception {
        // A missing intent is reported as NO_SUPPORT, while malformed intents below are reported
        // as ERROR_RESPONSE_FIDO2.
        if (null == result) {
            Fido2SdkStatus status = Fido2SdkStatus.NO_SUPPORT;
            throw new Fido2Exception(status.getCode(), status.getMessage("Fido2 response intent is Null"));
        }
        Fido2SdkStatus status = Fido2SdkStatus.ERROR_RESPONSE_FIDO2;
        // Only status and requestid are mandatory; message and versionCode may be absent.
        if (!result.hasExtra("status")) {
            throw new Fido2Exception(status.getCode(), status.getMessage("Intent hasExtra error by status"));
        }
        if (!result.hasExtra("requestid")) {
            throw new Fido2Exception(status.getCode(), status.getMessage("Intent hasExtra error by requestid"));
        }
        // Both keys are known to exist, so the defaults -1 and 0 apply only if the stored extra is
        // not an int.
        this.status = result.getIntExtra("status", -1);
        this.requestId = result.getIntExtra("requestid", 0);
        // May be null; parseMessage then returns null.
        this.message = result.getStringExtra("message");
        this.versionCode = result.getIntExtra("versionCode", 0);
    }

    public final ClientMessageData parseMessage() {
        // Null or empty messages return null without logging.
        if (TextUtils.isEmpty(this.message)) {
            return null;
        }
        Object data = null;
        String json = this.message;
        if (json != null) {
            Log.d("Json", "fromJson:" + json + " type:" + String.valueOf(ClientMessageData.class));
            if (!TextUtils.isEmpty(json)) {
                // The tokener reads from the start of the string; text after the first value is
                // never read because the loop always ends after one pass.
                JSONTokener tokener = new JSONTokener(json);
                // A value that fails to parse is logged and ends the loop. The first parsed
                // value or a JSON null also ends it.
                while (tokener.more()) {
                    Object value;
                    try {
                        value = tokener.nextValue();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        value = null;
                    }
                    if (value == null) {
                        Log.e("Json", "unWrap: nextValue failed");
                        break;
                    }
                    if (value == JSONObject.NULL) {
                        break;
                    }
                    // Picks the mapper by the value's shape: a JSONObject, a JSONArray, or a plain
                    // value such as the Integer produced from "42".
                    data = value instanceof JSONObject ? JsonMapper.fromJsonObject((JSONObject) value, ClientMessageData.class)
                            : value instanceof JSONArray ? JsonMapper.fromJsonArray((JSONArray) value, ClientMessageData.class)
                            : JsonMapper.fromValue(value, ClientMessageData.class);
                    break;
                }
            } else {
                Log.d("Json", "unWrap: jsonStr empty");
            }
        }
        // The cast expects JsonMapper to have returned a ClientMessageData or null.
        return (ClientMessageData) data;
    }

    @Override
    public final String toString() {
        // Includes the full message text; the transport logs this string after each request.
        return "ClientResult{" +
                "status=" + this.status +
                ", requestId=" + this.requestId +
                ", message='" + this.message + '\'' +
                ", version=" + this.versionCode +
                '}';
    }
}

/*
 * Turns a server's WebAuthn registration JSON into PublicKeyCredentialCreationOptions.
 * parseCreationOptions first fills the challenge, extensions and timeout through
 * parseCommonOptions, then sets the relying party, user, algorithms, authenticator selection,
 * exclude list and attestation. The challenge, user id and credential ids are Base64-decoded. Most
 * optional sections leave their option unset when missing, but rp and user are required.
 * parseExtensionValue recursively reduces extension values to plain Java values, lists or an
 * ExtensionsDevicePublicKey.
 */
package fido2.client;

import android.text.TextUtils;
import android.util.Log;

import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.parameter.Algorithm;
import com.normelia.fido2sdk.parameter.Attachment;
import com.normelia.fido2sdk.parameter.AttestationConveyancePreference;
import com.normelia.fido2sdk.parameter.AuthenticatorSelection;
import com.normelia.fido2sdk.parameter.AuthenticatorTransport;
import com.normelia.fido2sdk.parameter.ExtensionsDevicePublicKey;
import com.normelia.fido2sdk.parameter.PubKeyCredParams;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialCreationOptions;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialDescriptor;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialOptions;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialType;
import com.normelia.fido2sdk.parameter.ResidentKeyRequirement;
import com.normelia.fido2sdk.parameter.Rp;
import com.normelia.fido2sdk.parameter.User;
import com.normelia.fido2sdk.parameter.UserVerificationRequirement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fido2.client.logging.LogUtil2;

public final class ServerOptionsParser {
    
    public static PublicKeyCredentialCreationOptions parseCreationOptions(JSONObject response) throws Fido2Exception, JSONException {
        PublicKeyCredentialCreationOptions options = new PublicKeyCredentialCreationOptions();
        parseCommonOptions(options, response);

        // getJSONObject throws JSONException when "rp" or "user" is missing, while optString turns
        // a missing id or name into "".
        JSONObject rp = response.getJSONObject("rp");
        options.setRp(new Rp(rp.optString("id"), rp.optString("name")));

        JSONObject user = response.getJSONObject("user");
        // The user id is Base64-decoded like the challenge. displayName and name may be null.
        options.setUser(new User(Base64Util.decodeBase64(user.optString("id")), user.optString("displayName", null), user.optString("name", null)));

        // Algorithm.decode returning null drops that entry, and a missing "alg" reads as 0. If
        // every entry is dropped, an empty list is still set.
        JSONArray params = response.optJSONArray("pubKeyCredParams");
        if (params != null && params.length() > 0) {
            ArrayList<PubKeyCredParams> algorithms = new ArrayList<PubKeyCredParams>();
            for (int i = 0; i < params.length(); i++) {
                Algorithm algorithm = Algorithm.decode(params.getJSONObject(i).optInt("alg"));
                if (algorithm != null) {
                    algorithms.add(new PubKeyCredParams(algorithm, PublicKeyCredentialType.PUBLIC_KEY));
                }
            }
            options.setPubKeyCredParams(algorithms);
        }

        JSONObject authenticatorSelect = response.optJSONObject("authenticatorSelection");
        if (authenticatorSelect != null) {

            String authenticatorAttachment = authenticatorSelect.optString("authenticatorAttachment");
            Attachment attachment = null;
            // An absent or empty attachment leaves the attachment null.
            if (!TextUtils.isEmpty(authenticatorAttachment)) {
                attachment = Attachment.fromString(authenticatorAttachment);
            }
            Boolean residentKey = null;
            // has() separates a missing key from an explicit false, so requireResidentKey stays
            // null when absent.
            if (authenticatorSelect.has("requireResidentKey")) {
                residentKey = authenticatorSelect.optBoolean("requireResidentKey");
            }
            // These strings are passed to fromString even when absent, as "".
            ResidentKeyRequirement webAuthnResidentKey = ResidentKeyRequirement.fromString(authenticatorSelect.optString("residentKey"));
            UserVerificationRequirement verification = UserVerificationRequirement.fromString(authenticatorSelect.optString("userVerification"));
            options.setAuthenticatorSelection(new AuthenticatorSelection(attachment, webAuthnResidentKey, residentKey, verification));
        }

        // Receives null when excludeCredentials is missing or empty.
        options.setExcludeList(parseCredentialDescriptors(response.optJSONArray("excludeCredentials")));

        String attestation = response.optString("attestation");
        if (!TextUtils.isEmpty(attestation)) {
            options.setAttestation(AttestationConveyancePreference.fromString(attestation));
        }

        return options;
    }

    /**
     * Strings, booleans, whole numbers, doubles and characters pass through unchanged. Arrays are
     * converted element by element and their null results are dropped. A JSONObject is converted
     * only under the key devicePubKey. Anything else, including other objects and JSON null,
     * returns null, which parseCommonOptions logs and skips.
     */
    public static Object parseExtensionValue(String key, Object value) throws Fido2Exception {
        if (value instanceof String
                || value instanceof Boolean
                || value instanceof Integer
                || value instanceof Long
                || value instanceof Short
                || value instanceof Double
                || value instanceof Byte
                || value instanceof Character) {
            return value;
        }
        if (value instanceof JSONArray) {
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                // Nested elements are parsed with the outer key, so a devicePubKey object inside
                // an array is converted too.
                Object ret = parseExtensionValue(key, ((JSONArray) value).opt(i));
                if (ret != null) {
                    arrayList.add(ret);
                }
            }
            return arrayList;
        }
        if (value instanceof JSONObject) {
            if ("devicePubKey".equals(key)) {
                JSONObject jsonObject = (JSONObject) value;
                AttestationConveyancePreference preference =
                        AttestationConveyancePreference.fromString(jsonObject.optString("attestation"));
                String[] stringTypes = null;
                JSONArray attestationFormats = jsonObject.optJSONArray("attestationFormats");
                if (attestationFormats != null) {
                    // The array keeps the JSON length: a non-string entry leaves null at its
                    // index, so ["packed", 5] gives {"packed", null}.
                    stringTypes = new String[attestationFormats.length()];
                    for (int i = 0; i < attestationFormats.length(); i++) {
                        Object ret = parseExtensionValue(key, attestationFormats.opt(i));
                        if (ret instanceof String) {
                            stringTypes[i] = (String) ret;
                        }
                    }
                }
                return new ExtensionsDevicePublicKey(preference, stringTypes);
            }
        }
        return null;
    }

    /**
     * Returns null rather than an empty list for a missing or empty array; an entry that is not an
     * object makes getJSONObject throw.
     */
    public static ArrayList<PublicKeyCredentialDescriptor> parseCredentialDescriptors(final JSONArray excludeArray)
            throws Fido2Exception, JSONException {
        if (excludeArray == null || excludeArray.length() == 0) {
            return null;
        }
        final ArrayList<PublicKeyCredentialDescriptor> list = new ArrayList<PublicKeyCredentialDescriptor>();
        for (int i = 0; i < excludeArray.length(); i++) {
            JSONObject ex = excludeArray.getJSONObject(i);
            // A missing id becomes "" before Base64 decoding.
            String credentialId = ex.optString("id");
            List<AuthenticatorTransport> transportList = null;

            JSONArray authenticatorTransport = ex.optJSONArray("transports");
            if (authenticatorTransport != null && authenticatorTransport.length() > 0) {
                transportList = new ArrayList<AuthenticatorTransport>();
                for (int ti = 0; ti < authenticatorTransport.length(); ti++) {
                    // Missing or empty entries are skipped; non-string entries are turned into
                    // their string form and then decoded.
                    String t = authenticatorTransport.optString(ti);
                    if (!TextUtils.isEmpty(t)) {
                        transportList.add(AuthenticatorTransport.decode(t));
                    }
                }
            }
            list.add(new PublicKeyCredentialDescriptor(Base64Util.decodeBase64(credentialId), PublicKeyCredentialType.PUBLIC_KEY, transportList));
        }
        return list;
    }

    /**
     * Fills the fields shared by the options base type; a null response leaves options untouched.
     */
    public static void parseCommonOptions(PublicKeyCredentialOptions options, JSONObject response) throws Fido2Exception {
        if (null == response) {
            return;
        }

        String challenge = response.optString("challenge");
        // An empty or missing challenge leaves the challenge unset.
        if (!TextUtils.isEmpty(challenge)) {
            options.setChallenge(Base64Util.decodeBase64(challenge));
        }

        JSONObject extension = response.optJSONObject("extensions");
        if (extension != null) {
            HashMap<String, Object> extMap = new HashMap<String, Object>();
            Iterator<String> iterator = extension.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object _ret = extension.opt(key);
                Object ret = parseExtensionValue(key, _ret);
                if (ret == null) {
                    String message = "extensions parse failed,key=" + key;
                    // LogUtil2 may consume the message; Log.w runs only when intercept returns
                    // false.
                    if (!LogUtil2.intercept(Log.WARN, "Fido2S-".concat("ServerDataParse"), message)) {
                        Log.w("Fido2S-".concat("ServerDataParse"), message);
                    }
                    continue;
                }
                extMap.put(key, ret);
            }
            // The map is set even when every key failed, in which case it is empty.
            options.setExtensions(extMap);
        }
        // The timeout is in milliseconds and toSeconds truncates it: 90500 gives 90. A value of
        // 500 still passes the check but sets 0 seconds, while a missing value reads as 0 and sets
        // nothing.
        int timeout = response.optInt("timeout");
        if (timeout > 0) {
            options.setTimeoutSeconds((double) TimeUnit.MILLISECONDS.toSeconds(timeout));
        }
    }
}

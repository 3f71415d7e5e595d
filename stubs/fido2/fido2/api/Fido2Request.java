// Stand-in for the FIDO2 SDK's request (fido2.api, not served): the server's WebAuthn options JSON
// (bare or under "options"), read by the client's own ServerOptionsParser (a sign-in's allowCredentials too).
package fido2.api;

import com.normelia.fido2sdk.Fido2Exception;
import com.normelia.fido2sdk.Fido2SdkStatus;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialOptions;
import com.normelia.fido2sdk.parameter.PublicKeyCredentialRequestOptions;

import fido2.client.ServerOptionsParser;

import org.json.JSONObject;

public class Fido2Request {
    private final PublicKeyCredentialOptions options;

    Fido2Request(PublicKeyCredentialOptions options) {
        this.options = options;
    }

    public PublicKeyCredentialOptions getOptions() {
        return options;
    }

    static PublicKeyCredentialOptions parse(String json, boolean reg) throws Fido2Exception {
        try {
            JSONObject o = new JSONObject(json);
            JSONObject opts = o.optJSONObject("options") != null ? o.getJSONObject("options") : o;
            if (reg) return ServerOptionsParser.parseCreationOptions(opts);
            PublicKeyCredentialRequestOptions req = new PublicKeyCredentialRequestOptions(opts.optString("rpId"));
            ServerOptionsParser.parseCommonOptions(req, opts);
            req.setAllowList(ServerOptionsParser.parseCredentialDescriptors(opts.optJSONArray("allowCredentials")));
            return req;
        } catch (Exception e) {
            if (e instanceof Fido2Exception) throw (Fido2Exception) e;
            Fido2SdkStatus s = Fido2SdkStatus.ERROR_REQUEST_PARAMETER;
            throw new Fido2Exception(s.getCode(), s.getMessage(String.valueOf(e)));
        }
    }

    public static class RegRequestBuilder {
        final String json;
        Double timeout;

        public RegRequestBuilder(String json) { this.json = json; }

        boolean reg() { return true; }

        public Fido2Request build() throws Fido2Exception {
            PublicKeyCredentialOptions o = parse(json, reg());
            if (timeout != null) o.setTimeoutSeconds(timeout);
            return new Fido2Request(o);
        }
    }

    public static class JsonRequest extends RegRequestBuilder {
        public JsonRequest(String json) { super(json); }

        public JsonRequest setTimeoutSeconds(double seconds) {
            timeout = seconds;
            return this;
        }
    }

    public static class AuthRequestBuilder extends RegRequestBuilder {
        public AuthRequestBuilder(String json) { super(json); }

        @Override
        boolean reg() { return false; }
    }
}

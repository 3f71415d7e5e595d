// Stand-in for the FIDO2 SDK's sign-in options (com.normelia.fido2sdk.parameter, not served).
package com.normelia.fido2sdk.parameter;

public class PublicKeyCredentialRequestOptions extends PublicKeyCredentialOptions {
    private final String rpId;

    public PublicKeyCredentialRequestOptions(String rpId) {
        this.rpId = rpId;
    }

    public String getRpId() {
        return rpId;
    }
}

// Stand-in for the FIDO2 SDK's credential delete options (com.normelia.fido2sdk.parameter, not served).
package com.normelia.fido2sdk.parameter;

public class DeleteOptions extends PublicKeyCredentialOptions {
    private final String rpId;

    public DeleteOptions(String rpId) {
        this.rpId = rpId;
    }

    public String getRpId() {
        return rpId;
    }
}

// Stand-in for the FIDO2 SDK's credential query options (com.normelia.fido2sdk.parameter, not served).
package com.normelia.fido2sdk.parameter;

public class QueryCredentialsOptions extends PublicKeyCredentialOptions {
    private final String rpId;

    public QueryCredentialsOptions(String rpId) {
        this.rpId = rpId;
    }

    public String getRpId() {
        return rpId;
    }
}

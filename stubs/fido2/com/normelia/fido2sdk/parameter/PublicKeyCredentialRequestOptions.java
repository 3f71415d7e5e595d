// Stand-in for the FIDO2 SDK's sign-in options (com.normelia.fido2sdk.parameter, not served): the rp
// and the credentials it allows (WebAuthn allowCredentials).
package com.normelia.fido2sdk.parameter;

import java.util.List;

public class PublicKeyCredentialRequestOptions extends PublicKeyCredentialOptions {
    private final String rpId;
    private List<PublicKeyCredentialDescriptor> allowList;

    public PublicKeyCredentialRequestOptions(String rpId) {
        this.rpId = rpId;
    }

    public String getRpId() {
        return rpId;
    }

    public List<PublicKeyCredentialDescriptor> getAllowList() {
        return allowList;
    }

    public void setAllowList(List<PublicKeyCredentialDescriptor> allowList) {
        this.allowList = allowList;
    }
}

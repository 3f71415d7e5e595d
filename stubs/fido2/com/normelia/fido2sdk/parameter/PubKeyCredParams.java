// Stand-in for the FIDO2 SDK's accepted key kind (com.normelia.fido2sdk.parameter, not served).
package com.normelia.fido2sdk.parameter;

public class PubKeyCredParams {
    public final Algorithm algorithm;
    public final PublicKeyCredentialType type;

    public PubKeyCredParams(Algorithm algorithm, PublicKeyCredentialType type) {
        this.algorithm = algorithm;
        this.type = type;
    }
}

// Stand-in for the FIDO2 SDK's credential reference (com.normelia.fido2sdk.parameter, not served).
package com.normelia.fido2sdk.parameter;

import java.util.List;

public class PublicKeyCredentialDescriptor {
    public final byte[] id;
    public final PublicKeyCredentialType type;
    public final List<AuthenticatorTransport> transports;

    public PublicKeyCredentialDescriptor(byte[] id, PublicKeyCredentialType type, List<AuthenticatorTransport> transports) {
        this.id = id;
        this.type = type;
        this.transports = transports;
    }
}

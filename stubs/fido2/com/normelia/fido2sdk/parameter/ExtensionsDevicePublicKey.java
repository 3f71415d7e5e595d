// Stand-in for the FIDO2 SDK's device public key extension (com.normelia.fido2sdk.parameter, not served).
package com.normelia.fido2sdk.parameter;

public class ExtensionsDevicePublicKey {
    public final AttestationConveyancePreference attestation;
    public final String[] attestationFormats;

    public ExtensionsDevicePublicKey(AttestationConveyancePreference attestation, String[] attestationFormats) {
        this.attestation = attestation;
        this.attestationFormats = attestationFormats;
    }
}

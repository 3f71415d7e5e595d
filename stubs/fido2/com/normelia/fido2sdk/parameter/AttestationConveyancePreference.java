// Stand-in for the FIDO2 SDK's attestation preference (com.normelia.fido2sdk.parameter, not served): the WebAuthn
// values, read from the server's strings; an unknown or empty string gives null.
package com.normelia.fido2sdk.parameter;

public enum AttestationConveyancePreference {
    NONE("none"),
    INDIRECT("indirect"),
    DIRECT("direct"),
    ENTERPRISE("enterprise");

    private final String value;

    AttestationConveyancePreference(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static AttestationConveyancePreference fromString(String text) {
        for (AttestationConveyancePreference item : values()) {
            if (item.value.equals(text)) {
                return item;
            }
        }
        return null;
    }
}

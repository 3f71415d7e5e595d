// Stand-in for the FIDO2 SDK's credential type (com.normelia.fido2sdk.parameter, not served): the WebAuthn
// values, read from the server's strings; an unknown or empty string gives null.
package com.normelia.fido2sdk.parameter;

public enum PublicKeyCredentialType {
    PUBLIC_KEY("public-key");

    private final String value;

    PublicKeyCredentialType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static PublicKeyCredentialType fromString(String text) {
        for (PublicKeyCredentialType item : values()) {
            if (item.value.equals(text)) {
                return item;
            }
        }
        return null;
    }
}

// Stand-in for the FIDO2 SDK's authenticator attachment (com.normelia.fido2sdk.parameter, not served): the WebAuthn
// values, read from the server's strings; an unknown or empty string gives null.
package com.normelia.fido2sdk.parameter;

public enum Attachment {
    PLATFORM("platform"),
    CROSS_PLATFORM("cross-platform");

    private final String value;

    Attachment(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static Attachment fromString(String text) {
        for (Attachment item : values()) {
            if (item.value.equals(text)) {
                return item;
            }
        }
        return null;
    }
}

// Stand-in for the FIDO2 SDK's user verification requirement (com.normelia.fido2sdk.parameter, not served): the WebAuthn
// values, read from the server's strings; an unknown or empty string gives null.
package com.normelia.fido2sdk.parameter;

public enum UserVerificationRequirement {
    REQUIRED("required"),
    PREFERRED("preferred"),
    DISCOURAGED("discouraged");

    private final String value;

    UserVerificationRequirement(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static UserVerificationRequirement fromString(String text) {
        for (UserVerificationRequirement item : values()) {
            if (item.value.equals(text)) {
                return item;
            }
        }
        return null;
    }
}

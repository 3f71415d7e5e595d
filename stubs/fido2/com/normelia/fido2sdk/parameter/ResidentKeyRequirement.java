// Stand-in for the FIDO2 SDK's resident key requirement (com.normelia.fido2sdk.parameter, not served): the WebAuthn
// values, read from the server's strings; an unknown or empty string gives null.
package com.normelia.fido2sdk.parameter;

public enum ResidentKeyRequirement {
    DISCOURAGED("discouraged"),
    PREFERRED("preferred"),
    REQUIRED("required");

    private final String value;

    ResidentKeyRequirement(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static ResidentKeyRequirement fromString(String text) {
        for (ResidentKeyRequirement item : values()) {
            if (item.value.equals(text)) {
                return item;
            }
        }
        return null;
    }
}

// Stand-in for the FIDO2 SDK's authenticator transports (com.normelia.fido2sdk.parameter, not served): the WebAuthn
// values, read from the server's strings; an unknown or empty string gives null.
package com.normelia.fido2sdk.parameter;

public enum AuthenticatorTransport {
    USB("usb"),
    NFC("nfc"),
    BLE("ble"),
    INTERNAL("internal"),
    HYBRID("hybrid");

    private final String value;

    AuthenticatorTransport(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static AuthenticatorTransport decode(String text) {
        for (AuthenticatorTransport item : values()) {
            if (item.value.equals(text)) {
                return item;
            }
        }
        return null;
    }
}

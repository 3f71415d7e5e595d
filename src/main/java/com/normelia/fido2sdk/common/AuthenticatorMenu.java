package com.normelia.fido2sdk.common;

import com.normelia.fido2sdk.Authenticator;

/**
 * The kinds of authenticator a device can offer, by the index its answer carries: the type
 * Fido2Sdk.supportsCapacity matches ("51"/"59" device, "54" passkey), how the user is verified
 * and where the key is kept.
 */
public enum AuthenticatorMenu {
    FINGERPRINT(0, "51", Authenticator.UVM.FINGERPRINT, Authenticator.SecurityLevel.TEE),
    FACE(1, "59", Authenticator.UVM.FACE, Authenticator.SecurityLevel.TEE),
    PASSKEYS(2, "54", Authenticator.UVM.PIN, Authenticator.SecurityLevel.KEYSTORE);

    public final int index;
    public final String authType;
    public final Authenticator.UVM uvm;
    public final Authenticator.SecurityLevel securityLevel;

    AuthenticatorMenu(int index, String authType, Authenticator.UVM uvm, Authenticator.SecurityLevel securityLevel) {
        this.index = index;
        this.authType = authType;
        this.uvm = uvm;
        this.securityLevel = securityLevel;
    }

    public static AuthenticatorMenu fromIndex(int index) {
        for (AuthenticatorMenu menu : values()) {
            if (menu.index == index) {
                return menu;
            }
        }
        return null;
    }
}

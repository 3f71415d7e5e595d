// Stand-in for the FIDO2 SDK's user of a registration (com.normelia.fido2sdk.parameter, not served).
package com.normelia.fido2sdk.parameter;

public class User {
    public final byte[] id;
    public final String displayName;
    public final String name;

    public User(byte[] id, String displayName, String name) {
        this.id = id;
        this.displayName = displayName;
        this.name = name;
    }
}

// Stand-in for the FIDO2 SDK's relying party (com.normelia.fido2sdk.parameter, not served).
package com.normelia.fido2sdk.parameter;

public class Rp {
    public final String id;
    public final String name;

    public Rp(String id, String name) {
        this.id = id;
        this.name = name;
    }
}

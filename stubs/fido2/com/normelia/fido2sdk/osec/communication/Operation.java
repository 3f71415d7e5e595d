// Stand-in for the FIDO2 SDK's authenticator operations (com.normelia.fido2sdk.osec.communication,
// not served): register, sign, query and delete credentials; [name] goes in the request intent.
package com.normelia.fido2sdk.osec.communication;

public final class Operation {
    public static final Operation REG = new Operation("REG");
    public static final Operation SIGN = new Operation("SIGN");
    public static final Operation QUERY = new Operation("QUERY");
    public static final Operation DELETE = new Operation("DELETE");

    public final String name;

    private Operation(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

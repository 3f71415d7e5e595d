// Stand-in for the FIDO2 SDK's CBOR simple values (com.normelia.fido2sdk.cbor.model, not served):
// false, true, null and undefined are 20-23 (RFC 8949); any other number is UNALLOCATED or RESERVED.
package com.normelia.fido2sdk.cbor.model;

public enum SimpleValueType {
    FALSE(20),
    TRUE(21),
    NULL(22),
    UNDEFINED(23),
    RESERVED(24),
    UNALLOCATED(0);

    private final int value;

    SimpleValueType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int toInt() {
        return value;
    }

    public static SimpleValueType ofByte(int value) {
        switch (value & 0xff) {
            case 20:
                return FALSE;
            case 21:
                return TRUE;
            case 22:
                return NULL;
            case 23:
                return UNDEFINED;
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                return RESERVED;
            default:
                return UNALLOCATED;
        }
    }
}

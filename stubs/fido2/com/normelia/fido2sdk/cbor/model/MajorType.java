// Stand-in for the FIDO2 SDK's CBOR major types (com.normelia.fido2sdk.cbor.model, not served): the
// eight major types of RFC 8949, numbered as there.
package com.normelia.fido2sdk.cbor.model;

public enum MajorType {
    UNSIGNED_INTEGER(0),
    NEGATIVE_INTEGER(1),
    BYTE_STRING(2),
    UNICODE_STRING(3),
    ARRAY(4),
    MAP(5),
    TAG(6),
    SPECIAL(7);

    private final int value;

    MajorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

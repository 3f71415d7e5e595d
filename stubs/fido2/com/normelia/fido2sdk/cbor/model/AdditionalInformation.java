// Stand-in for the FIDO2 SDK's CBOR argument sizes (com.normelia.fido2sdk.cbor.model, not served):
// the low five bits of an initial byte, as RFC 8949 defines them.
package com.normelia.fido2sdk.cbor.model;

public enum AdditionalInformation {
    DIRECT(0),
    ONE_BYTE(24),
    TWO_BYTES(25),
    FOUR_BYTES(26),
    EIGHT_BYTES(27),
    RESERVED(28),
    INDEFINITE(31);

    private final int value;

    AdditionalInformation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static AdditionalInformation ofByte(int initialByte) {
        int info = initialByte & 31;
        if (info < 24) {
            return DIRECT;
        }
        switch (info) {
            case 24:
                return ONE_BYTE;
            case 25:
                return TWO_BYTES;
            case 26:
                return FOUR_BYTES;
            case 27:
                return EIGHT_BYTES;
            case 31:
                return INDEFINITE;
            default:
                return RESERVED;
        }
    }
}

// Stand-in for the FIDO2 SDK's CBOR major type 7 kinds (com.normelia.fido2sdk.cbor.model, not
// served), as RFC 8949 splits them.
package com.normelia.fido2sdk.cbor.model;

public enum SpecialType {
    SIMPLE_VALUE,
    SIMPLE_VALUE_NEXT_BYTE,
    IEEE_754_HALF_PRECISION_FLOAT,
    IEEE_754_SINGLE_PRECISION_FLOAT,
    IEEE_754_DOUBLE_PRECISION_FLOAT,
    BREAK
}

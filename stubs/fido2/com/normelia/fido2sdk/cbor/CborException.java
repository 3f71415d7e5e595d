// Stand-in for the FIDO2 SDK's CBOR error (com.normelia.fido2sdk.cbor, not served).
package com.normelia.fido2sdk.cbor;

public class CborException extends Exception {
    public CborException(String message) {
        super(message);
    }

    public CborException(Throwable cause) {
        super(cause);
    }
}

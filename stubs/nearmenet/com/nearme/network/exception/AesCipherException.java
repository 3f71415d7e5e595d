// Stand-in for the NearMe network library's AES failure (not served).
package com.nearme.network.exception;

public class AesCipherException extends Exception {
    public AesCipherException(String message) {
        super(message);
    }

    public AesCipherException(Throwable cause) {
        super(cause);
    }
}

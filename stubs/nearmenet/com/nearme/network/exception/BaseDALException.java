// Stand-in for the NearMe network library's request failure (com.nearme.network.exception, not
// served).
package com.nearme.network.exception;

public class BaseDALException extends Exception {
    public BaseDALException(String message) {
        super(message);
    }

    public BaseDALException(Throwable cause) {
        super(cause);
    }

    public BaseDALException(String message, Throwable cause) {
        super(message, cause);
    }
}

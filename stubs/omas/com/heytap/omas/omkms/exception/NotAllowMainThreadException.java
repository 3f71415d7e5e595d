// Stand-in for the OMKMS key-management SDK's main-thread guard (com.heytap.omas, not served).
package com.heytap.omas.omkms.exception;

public class NotAllowMainThreadException extends RuntimeException {
    public NotAllowMainThreadException(String message) {
        super(message);
    }
}

// Stand-in for the device maker's "API not on this device" error (com.oplus.compat, not served).
package com.oplus.compat.utils.util;

public class UnSupportedApiVersionException extends Exception {
    public UnSupportedApiVersionException() {
        super("API not supported on this device");
    }
}

// Stand-in for the service platform SDK's proxy failure (not served).
package com.heytap.mspsdk.exception;

public class MspProxyException extends RuntimeException {
    public MspProxyException(String message) {
        super(message);
    }
}

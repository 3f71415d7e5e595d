package com.netease.mobsec.xs;

/** Thrown when the token service is called wrongly (e.g. with no callback). */
public class NEDeviceErrorException extends RuntimeException {
    public NEDeviceErrorException(String message) {
        super(message);
    }
}

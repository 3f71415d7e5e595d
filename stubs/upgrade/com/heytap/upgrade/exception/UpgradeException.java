// Stand-in for the upgrade SDK's failure (not served).
package com.heytap.upgrade.exception;

public class UpgradeException extends Exception {
    private final int errorCode;

    public UpgradeException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}

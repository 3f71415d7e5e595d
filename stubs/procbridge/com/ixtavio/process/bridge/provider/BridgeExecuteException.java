// Stand-in for the process bridge's "the other process failed" error (not served).
package com.ixtavio.process.bridge.provider;

public class BridgeExecuteException extends Exception {
    public BridgeExecuteException(String message) {
        super(message);
    }
}

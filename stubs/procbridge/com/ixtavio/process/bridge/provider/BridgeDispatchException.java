// Stand-in for the process bridge's "could not reach the other process" error (not served).
package com.ixtavio.process.bridge.provider;

public class BridgeDispatchException extends Exception {
    public BridgeDispatchException(String message) {
        super(message);
    }
}

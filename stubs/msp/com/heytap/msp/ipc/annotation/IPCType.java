// Stand-in for the service platform's IPC channel kinds (not served).
package com.heytap.msp.ipc.annotation;

public enum IPCType {
    PROVIDER,
    SERVICE
}

// Stand-in for the service platform's IPC channel mark (not served); nothing reads it here.
package com.heytap.msp.ipc.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface IPCTarget {
    String[] authsOrActions();

    String targetComponentClass();

    String targetModuleClass();

    IPCType ipcType();
}

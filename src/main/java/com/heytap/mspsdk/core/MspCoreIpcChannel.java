/*
 * Marker interface whose annotation tells the IPC layer to reach the core module through a content
 * provider registered under the app's own authority.
 */
package com.heytap.mspsdk.core;

import com.heytap.msp.ipc.annotation.IPCTarget;
import com.heytap.msp.ipc.annotation.IPCType;

@IPCTarget(
        authsOrActions = {"${applicationId}.MspCoreProvider"},
        targetComponentClass = "com.heytap.msp.v2.ipcchannel.provider.MspCoreProvider",
        targetModuleClass = "com.heytap.msp.v2.ipcchannel.provider.MspCoreModule",
        ipcType = IPCType.PROVIDER)
public interface MspCoreIpcChannel {
}

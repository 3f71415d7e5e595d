/*
 * Registers five bridge classes with the shared BridgeRegistry, each under the name the dynamic
 * side uses to reach it.
 */
package app.modules;

import app.zenvanor.JsonBridge;
import app.zenvanor.NetworkBridge;
import app.zenvanor.RapidViewBridge;
import app.zenvanor.UtilBridge;
import app.media.MediaBridge;
import dynamic.bridge.BridgeRegistry;

public final class DynamicModuleRegistry {

    /**
     * Each call registers all five names again; nothing here checks whether they are already
     * present.
     */
    public static final void registerAll() {

        BridgeRegistry.getInstance().registerListener("DynamicMedia", MediaBridge.class);

        BridgeRegistry.getInstance().registerListener("DynamicContext", RapidViewBridge.class);

        BridgeRegistry.getInstance().registerListener("DynamicFunTool", UtilBridge.class);

        BridgeRegistry.getInstance().registerListener("DynamicLuaJson",JsonBridge.class);

        BridgeRegistry.getInstance().registerListener("DynamicNetwork", NetworkBridge.class);


    }

}

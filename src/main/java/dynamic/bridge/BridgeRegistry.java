/*
 * Process-wide singleton that maps string ids to Lua callback classes and deep-link opener
 * classes. Both maps are concurrent, so lookups and registrations can come from any thread.
 */
package dynamic.bridge;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BridgeRegistry {
    private final ConcurrentHashMap<String, Class<? extends LuaCallback>> functionClasses = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Class<? extends DeepLinkOpener>> listenerClasses = new ConcurrentHashMap<>();
    private BridgeRegistry() {
    }

    private static class InstanceHolder{
        /**
         * The holder idiom creates the registry on the first getInstance call, and the JVM's class
         * initialization makes that creation thread-safe.
         */
        private static BridgeRegistry instance = new BridgeRegistry();
    }

    public static BridgeRegistry getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns null for an unknown id, and LuaInvoker then does nothing.
     */
    Class<? extends LuaCallback> getFunctionClass(String functionClassId){
        return functionClasses.get(functionClassId);
    }
     public Map<String, Class<? extends DeepLinkOpener>> getListenerClasses() {
            return listenerClasses;
        }

        public void registerListener(String listenerId, Class<? extends DeepLinkOpener> listenerClass) {
             // A repeated id replaces the earlier class. ConcurrentHashMap rejects a null id or
             // class with a NullPointerException.
             listenerClasses.put(listenerId, listenerClass);
        }
}

// Stand-in for the service platform's list of kit modules (not served): keeps the modules that
// register and whether registration is over.
package com.heytap.msp.v2.kit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KitManager {
    private static final KitManager INSTANCE = new KitManager();
    private final List<KitModuleInfo> modules = new CopyOnWriteArrayList<>();
    private volatile boolean registered;

    public static KitManager getInstance() {
        return INSTANCE;
    }

    public void addModuleInfo(KitModuleInfo info) {
        modules.add(info);
    }

    public void onModulesRegistered() {
        registered = true;
    }

    public List<KitModuleInfo> getModules() {
        return modules;
    }

    public boolean isRegistered() {
        return registered;
    }
}

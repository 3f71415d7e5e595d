/*
 * Wraps one module instance together with the process it was built for. The name and dependencies
 * are read from the module on every call. Equality and hashing depend on the wrapped module alone,
 * and the process name appears only in toString.
 */
package com.heytap.msp.v2.base;

import java.util.List;

public class ModuleHolder {
    private String processName = "";
    private final IModuleApplication moduleApplication;

    public ModuleHolder(IModuleApplication moduleApplication, String processName) {
        this.moduleApplication = moduleApplication;
        this.processName = processName;
    }

    // 获取依赖
    public List<String> getDependence() {
        return moduleApplication.getDependence();
    }

    // getModuleName 获取 Module Name
    public String getModuleName() {
        return moduleApplication.getModuleName();
    }

    public IModuleApplication getModuleApplication() {
        return moduleApplication;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ModuleHolder that = (ModuleHolder) o;

        // processName is left out, so two holders for the same module in different processes are
        // equal.
        return moduleApplication.equals(that.moduleApplication);
    }

    @Override
    public int hashCode() {
        return moduleApplication.hashCode();
    }

    @Override
    public String toString() {
        return "ModuleHolder{" +
                "moduleApplication=" + moduleApplication +
                ", processName='" + processName + '\'' +
                '}';
    }
}

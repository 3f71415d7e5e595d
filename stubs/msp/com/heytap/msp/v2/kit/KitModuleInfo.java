// Stand-in for the service platform's description of a kit module (not served).
package com.heytap.msp.v2.kit;

public class KitModuleInfo {
    public final String moduleName;
    public final String versionName;
    public final int versionCode;
    public final String key;
    public final long callMethodInterval;

    public KitModuleInfo(String moduleName, String versionName, int versionCode, String key, long callMethodInterval) {
        this.moduleName = moduleName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.key = key;
        this.callMethodInterval = callMethodInterval;
    }
}

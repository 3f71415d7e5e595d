// Stand-in for the device maker's system-property wrapper (com.oplus.wrapper.os, not served): reads
// the property through the platform's own android.os.SystemProperties.
package com.oplus.wrapper.os;

public final class SystemProperties {
    private SystemProperties() {
    }

    public static String get(String key, String defaultValue) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class)
                    .invoke(null, key, defaultValue);
            return value == null ? defaultValue : (String) value;
        } catch (ReflectiveOperationException e) {
            return defaultValue;
        }
    }
}

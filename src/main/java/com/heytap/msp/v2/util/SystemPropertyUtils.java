/*
 * Reads an Android system property by reflection on the hidden android.os.SystemProperties class.
 * It falls back to the given default whenever the class or its get(String, String) method can't be
 * reached or the call throws.
 */
package com.heytap.msp.v2.util;

import com.heytap.msp.v2.log.MspLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemPropertyUtils {

    public static String getSystemProperty(String key, String def) {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", new Class[]{String.class, String.class});
            // The method is static, so the receiver passed here is ignored.
            return (String)getMethod.invoke(systemPropertiesClass, key, def);
        } catch (ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            MspLog.d(e);
            return def;
        }
    }
}

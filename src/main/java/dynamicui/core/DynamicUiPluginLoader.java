/*
 * Lazily created singleton whose initPlugin loads a plugin class by name, builds it with its
 * no-argument constructor and calls its init method. Any failure, including the class being
 * absent, is silently ignored.
 */
package dynamicui.core;

import java.lang.reflect.Method;

public class DynamicUiPluginLoader {

    private static class InstanceHolder {
        private static DynamicUiPluginLoader instance = new DynamicUiPluginLoader();
    }

    public static DynamicUiPluginLoader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 通过反射初始化 DynamicUIkitPlugin，插件不存在时忽略
     */
    public void initPlugin() {
        try {
            Class<?> clazz = Class.forName("com.heytap.nearx.dynamicui.uikit.DynamicUIkitPlugin");
            Object object = clazz.newInstance();
            Method inite = clazz.getMethod("init");
            inite.invoke(object);
        } catch (Exception e) {
        }
    }
}

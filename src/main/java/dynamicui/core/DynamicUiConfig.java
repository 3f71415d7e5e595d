/*
 * Process-wide static settings for the dynamic UI: the Context, default attribute values,
 * registered view factories and flags for enabling, debug mode and network use. resolveValue looks
 * an attribute up in XmlAlignCache first and falls back to the defaults held here. setContext must
 * run before XmlAlignCache is first used, because that cache's constructor reads getContext() to
 * open its preferences.
 */
package dynamicui.core;

import android.content.Context;
import android.text.TextUtils;

import app.modules.PublicApi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DynamicUiConfig {

    /**
     * Concurrent map kept public for callers to fill; nothing in this class reads or writes it.
     */
    public static final Map<String, ViewFactory> viewFactories = new ConcurrentHashMap<>();

    /**
     * Default values for attributes
     */
    private static final Map<String, String> defaultValues = new ConcurrentHashMap<>();

    /**
     * 默认打开
     */
    public static boolean enabled = true;

    private static boolean debugMode = false;

    private static Context context = null;

    private static boolean networkEnable = true;

    /**
     * 获取Context
     */
    public static Context getContext() {
        return context;
    }

    /**
     * @param key The attributes name parsed from view tag.
     * @return The corresponding value, return null if it can not be resolved.
     */
    public static String resolveValue(String key) {
        // Null and "" both count as empty and resolve to null without touching the cache.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String value = XmlAlignCache.getInstance().getAlignMap().get(key);
        // An empty or missing cached value falls back to the default; for example, a cached ""
        // with a default "left" returns "left", and with no default it returns null.
        return TextUtils.isEmpty(value) ? defaultValues.get(key) : value;
    }

    public static Map<String, String> getDefaultValues() {
        // Returns the live map, so changes made by the caller affect later resolveValue calls.
        return defaultValues;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setContext(Context context) {
        DynamicUiConfig.context = context;
    }

    public static void setEnabled(boolean enabled) {
        DynamicUiConfig.enabled = enabled;
    }

    public static void setDebugMode(boolean debugMode) {
        DynamicUiConfig.debugMode = debugMode;
    }

    /**
     * Merges into the existing defaults: keys already present are overwritten and all other keys
     * are kept; a null or empty map changes nothing.
     */
    public static void putDefaultValues(Map<String, String> values) {
        if (values == null || values.isEmpty()) {
            return;
        }
        for (Map.Entry<String, String> kv : values.entrySet()) {
            defaultValues.put(kv.getKey(), kv.getValue());
        }
    }

    public static void setNetworkEnable(boolean networkEnable) {
        DynamicUiConfig.networkEnable = networkEnable;
    }

    @PublicApi
    public static boolean isNetworkEnable() {
        return networkEnable;
    }
}

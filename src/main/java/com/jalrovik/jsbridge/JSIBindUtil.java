/*
 * Builds the name-to-bean table once per process by loading the binder class by its name, and
 * serves JsCallJava's lookups from it.
 */
package com.jalrovik.jsbridge;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** The JS API table, filled by the generated binder of the web library (com.js.bridge.template). */
public class JSIBindUtil {
    private static final String BINDER = "com.js.bridge.template.JSBridge$$BindMethod$$fzwebview";
    private static final JSIBindUtil INSTANCE = new JSIBindUtil();
    private final Map<String, JSBridgeBean> beans = new HashMap<>();
    private boolean loaded;

    public static JSIBindUtil getInstance() { return INSTANCE; }

    public synchronized void load() {
        if (loaded) return;
        // The flag is set before loading, so a missing binder is tried once and every later lookup
        // returns null.
        loaded = true;
        try {
            ((JSIBind) Class.forName(BINDER).newInstance()).loadInto(beans);
        } catch (Exception e) {
            Log.w("JSIBindUtil", "no JS API binder: " + e);
        }
    }

    public JSBridgeBean findJSBridgeBean(String name) {
        load();
        return beans.get(name);
    }
}

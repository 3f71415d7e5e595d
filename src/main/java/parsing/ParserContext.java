package parsing;

import com.heytap.nearx.dynamicui.internal.luajava.lua.RapidXmlLuaNode;

import org.luaj.vm2.Globals;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

import dynamic.bridge.BridgeRegistry;
import dynamic.bridge.DeepLinkOpener;
import logging.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Lua state of one loaded layout: its globals and the scripts its elements hold. */
public class ParserContext {
    /** Script events, as RapidXmlLuaNode.onEvent numbers them. */
    public static final int EVENT_CLICK = 1, EVENT_START = 2, EVENT_PAUSE = 3, EVENT_STOP = 4, EVENT_RESUME = 5,
            EVENT_DESTROY = 6, EVENT_UPDATE = 7;
    private Globals globals;
    private final List<RapidXmlLuaNode> scripts = new CopyOnWriteArrayList<>();

    public synchronized Globals getGlobals() {
        if (globals == null) {
            globals = JsePlatform.standardGlobals();
            // Each module registered in BridgeRegistry is a global of its name, one instance per layout.
            for (Map.Entry<String, Class<? extends DeepLinkOpener>> module : BridgeRegistry.getInstance().getListenerClasses().entrySet()) {
                try {
                    globals.set(module.getKey(), CoerceJavaToLua.coerce(module.getValue().newInstance()));
                } catch (Exception e) {
                    Logger.error("ParserContext", "module " + module.getKey(), e);
                }
            }
        }
        return globals;
    }

    public void addScript(RapidXmlLuaNode script) {
        scripts.add(script);
    }

    public void dispatch(int event, String name) {
        for (RapidXmlLuaNode script : scripts) {
            script.onEvent(event, name);
        }
    }
}

/*
 * Action that LuaInvoker runs with a widget, its name and a Lua function.
 */
package dynamic.bridge;

import org.luaj.vm2.LuaFunction;

public interface LuaCallback {

    void call(Object widget, String widgetName, LuaFunction function);
}

/*
 * A luaj library function that seeds a script's globals when loaded. It stores the script's view
 * as "view" and each map entry as a Lua string under its key, then returns that same table as the
 * module.
 */
package lua;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

import java.util.Map;

/** Library that puts a script's view ("view") and its values (by key, as text) into the globals. */
public class LuaLoadRequest extends TwoArgFunction {
    private final IRapidView view;
    private final Map<String, String> values;

    public LuaLoadRequest(IRapidView view, Map<String, String> values) {
        this.view = view;
        this.values = values;
    }

    @Override
    public LuaValue call(LuaValue modname, LuaValue env) {
        env.set("view", CoerceJavaToLua.coerce(view));
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                // A null value becomes nil, which leaves that key unset. An entry keyed "view"
                // overwrites the view set above.
                env.set(entry.getKey(), entry.getValue() == null ? LuaValue.NIL : LuaValue.valueOf(entry.getValue()));
            }
        }
        return env;
    }
}

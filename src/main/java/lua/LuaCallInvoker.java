package lua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;

/** Calls Lua functions from Java: a global by name, or a callback with Java values (null is nil). */
public final class LuaCallInvoker {
    private static final LuaCallInvoker INSTANCE = new LuaCallInvoker();

    public static LuaCallInvoker getInstance() {
        return INSTANCE;
    }

    /** A name that holds no function is skipped. */
    public synchronized void call(Globals globals, String functionName) {
        LuaValue function = globals.get(functionName);
        if (function.isfunction()) {
            function.call();
        }
    }

    public synchronized void call(LuaFunction function, Object... args) {
        LuaValue[] values = new LuaValue[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] == null ? LuaValue.NIL : CoerceJavaToLua.coerce(args[i]);
        }
        function.invoke(LuaValue.varargsOf(values));
    }
}

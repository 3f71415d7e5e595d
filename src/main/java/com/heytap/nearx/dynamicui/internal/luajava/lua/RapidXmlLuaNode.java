/*
 * Turns an XML element's text into a Lua chunk compiled against the Globals shared through the
 * parser context, and runs that chunk once. After that it calls the global main function when
 * lifecycle events arrive. The constructor reads the id, style, attributes and type first, then
 * compiles on a background thread when called on the main looper, or in place otherwise. Unless
 * the type attribute is "full", the text is wrapped as the body of function main(). runMain
 * compiles lazily if that first run has not finished.
 */
package com.heytap.nearx.dynamicui.internal.luajava.lua;

import android.os.Looper;

import com.heytap.nearx.dynamicui.deobfuscated.IRapidView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.xml.RapidNode;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaClosure;
import org.luaj.vm2.Prototype;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import android.text.TextUtils;

import concurrent.executor.BackgroundExecutor;
import logging.Logger;

import lua.LuaCallInvoker;
import parsing.ParserContext;
import lua.LuaLoadRequest;

public class RapidXmlLuaNode extends RapidNode {

    private final Globals globals;
    /**
     * Volatile so a closure set on the background thread is seen by runMain callers on other
     * threads.
     */
    private volatile LuaClosure closure;
    private LUA_TYPE luaType = LUA_TYPE.ENUM_FUNCTION;

    public RapidXmlLuaNode(Element element,
                           ParserContext context,
                           Map<String, String> values) {
        this.element = element;
        this.values = values;
        this.globals = context.getGlobals();

        // The type must be parsed before runScript, because it decides whether the text gets
        // wrapped.
        initLua();
        //  If we are running in main thread. Run in other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    runScript();
                }
            });
        } else {
            runScript();
        }
    }

    private void initLua() {
        parseId();
        parseStyle();
        parseAttributes();
        parseType();
    }

    /**
     * Synchronized together with the null check, so the background run and a runMain call compile
     * only once; the later caller waits, then returns.
     */
    private synchronized void runScript() {
        if (closure != null) {
            return;
        }
        String code = element.getTextContent();
        // Example: the text "print(1)" becomes "function main()\nprint(1)\nend". Running that
        // chunk only defines main and prints nothing yet.
        if (luaType == LUA_TYPE.ENUM_FUNCTION) {
            StringBuilder builder = new StringBuilder();
            final String head = "function main()\n";
            final String foot = "\nend";
            builder.append(head)
                    .append(code)
                    .append(foot);
            code = builder.toString();
        }

        final InputStream io = new ByteArrayInputStream(code.getBytes(StandardCharsets.UTF_8));
        try {
            Prototype prototype = globals.compilePrototype(io, getChunkName());
            LuaClosure compiled = new LuaClosure(prototype, globals);
            compiled.call();
            // Assigned only after the chunk has run without error, so a failure leaves closure
            // null and the next runMain tries again.
            closure = compiled;
        } catch (Exception e) {
            // Compile and run errors are logged, not thrown.
            Logger.error("Crash", "crash is : ", e);
        }

    }

    private void runIfNameMatches(String name) {
        if (name.compareToIgnoreCase(this.name) != 0) {
            return;
        }

        runMain();
    }

    protected void parseType() {
        Node typeNode = element.getAttributes().getNamedItem("type");
        if (typeNode == null) {
            return;
        }
        String type = resolveValue(typeNode.getNodeValue());
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Any other value keeps the default wrapping in main().
        if (type.compareToIgnoreCase("full") == 0) {
            luaType = LUA_TYPE.ENUM_FULL;
        }
    }

    public void onEvent(int event, String name) {
        //  Ignore events that have no listener.
        if (eventListeners.get(event) == null) {
            return;
        }
        final int CLICK = 1;
        final int RESUME = 5;
        final int START = 2;
        final int PAUSE = 3;
        final int STOP = 4;
        final int DESTROY = 6;
        final int UPDATE = 7;
        // Codes 1 and 5 run only for a matching name; codes 2, 3, 4, 6 and 7 always run; any other
        // code is ignored.
        switch (event) {
            case CLICK:
            case RESUME:
                //  These events only run when the name matches.
                runIfNameMatches(name);
                break;
            case START:
            case PAUSE:
            case STOP:
            case DESTROY:
            case UPDATE:
                runMain();
                break;
            default:
                break;
        }

    }

    public boolean runMain() {
        if (closure == null) {
            runScript();
        }
        if (closure == null) {
            // False means the script could not be compiled or run.
            return false;
        }
        // The stored closure is not called here; main is looked up by name in the shared globals
        // through LuaCallInvoker.
        LuaCallInvoker.getInstance().call(globals, "main");
        return true;
    }

    public void bindView(IRapidView view) {
        this.view = view;
        LuaLoadRequest loadRequest = new LuaLoadRequest(view, values);
        // The view is stored first, then the view and the node's values are loaded into the same
        // globals the script uses.
        globals.load(loadRequest);
    }

    private enum LUA_TYPE {
        ENUM_FUNCTION, ENUM_FULL
    }
}

/*
 * Holds one JS API's reflective method, numeric id, declaring class and main-thread flag for
 * JsCallJava, which checks the id against the whitelist, invokes the method on a new instance of
 * the class, and posts to the main thread when the flag is set.
 */
package com.jalrovik.jsbridge;

import java.lang.reflect.Method;

/** The generated binders' bean: (method, background, timeout, mainThread, id, declaring class). */
public class JSBridgeBean$$Bind$$fzwebview extends JSBridgeBean {
    private final Method method;
    private final boolean mainThread;
    private final int methodId;
    private final Class<?> clazz;

    public JSBridgeBean$$Bind$$fzwebview(Method method, boolean background, long timeout, boolean mainThread, int methodId, Class<?> clazz) {
        this.method = method;
        this.mainThread = mainThread;
        this.methodId = methodId;
        this.clazz = clazz;
    }

    @Override public Method getMethod() { return method; }
    @Override public int getMethodId() { return methodId; }
    @Override public Class<?> getMethodClass() { return clazz; }
    @Override public boolean isMainThread() { return mainThread; }
}

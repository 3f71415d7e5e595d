package com.jalrovik.jsbridge;

import java.lang.reflect.Method;

/** One registered JS API: its method, id and where it runs. */
public abstract class JSBridgeBean {
    public abstract Method getMethod();
    public abstract int getMethodId();
    public abstract Class<?> getMethodClass();
    public abstract boolean isMainThread();
}

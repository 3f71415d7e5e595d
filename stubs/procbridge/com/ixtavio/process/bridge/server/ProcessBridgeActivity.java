// Stand-in for the process bridge's activity side (not served): keeps the dispatcher of each
// target activity class and hands a call to it.
package com.ixtavio.process.bridge.server;

import android.app.Activity;

import com.ixtavio.process.bridge.dispatch.BaseActivityDispatcher;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProcessBridgeActivity {
    private static final Map<String, BaseActivityDispatcher> DISPATCHERS = new ConcurrentHashMap<>();

    public static void registerDispatcher(String targetClass, BaseActivityDispatcher dispatcher) {
        DISPATCHERS.put(targetClass, dispatcher);
    }

    public static BaseActivityDispatcher getDispatcher(String targetClass) {
        return DISPATCHERS.get(targetClass);
    }
}

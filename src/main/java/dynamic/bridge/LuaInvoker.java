/*
 * Finds a callback class by id, creates a fresh instance for each call, and schedules it on one of
 * two executors chosen by the class's UiThread annotation. Failures while creating or scheduling
 * the callback are logged rather than thrown.
 */
package dynamic.bridge;

import org.luaj.vm2.LuaFunction;

import com.heytap.nearx.dynamicui.UiThread;

import logging.Logger;
import concurrent.executor.BackgroundExecutor;

public final class LuaInvoker {
    private LuaInvoker(){
    }

    private static class InstanceHolder{
        private static LuaInvoker instance = new LuaInvoker();
    }

    public static LuaInvoker getInstance() {
        return InstanceHolder.instance;
    }

    public void invokeOnThread(Class<? extends LuaCallback> functionClass, final Object target, final String path, final LuaFunction function) {
        if (functionClass == null) {
            return;
        }
        try {
            // Needs an accessible no-arg constructor. Since each call gets a new instance, no
            // state carries over between calls.
            final LuaCallback callback = functionClass.newInstance();
            UiThread callbackThreadAnnotation = functionClass.getAnnotation(UiThread.class);
            // A class without the UiThread annotation gets null here, so this throws a
            // NullPointerException that the catch below logs, and the callback never runs.
            boolean uiThread = callbackThreadAnnotation.uiThread();
            if (uiThread) {
                // When true, the call goes through common.BackgroundExecutor.post; otherwise it
                // goes through the imported BackgroundExecutor.execute.
                common.BackgroundExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.call(target, path, function);
                    }
                });
            } else {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.call(target, path, function);
                    }
                });
            }
        } catch (Exception e) {
            // Catches only what is thrown before scheduling. An exception inside callback.call is
            // raised later on the executor's thread.
            Logger.error("Crash", "Crash is ", e);
        }
    }

    public void invokeByName(String name, Object target, String path, LuaFunction function) {
        // An unregistered name resolves to a null class, which returns at once.
        invokeOnThread(BridgeRegistry.getInstance().getFunctionClass(name), target, path, function);
    }
}

// Stand-in for the process bridge's logger (not served): keeps the app's log sink.
package com.ixtavio.process.bridge.provider;

public class ProcessBridgeLog {
    private static IProcessBridgeLog log;

    public static void setLog(IProcessBridgeLog sink) {
        log = sink;
    }

    public static void println(int priority, String tag, String msg) {
        if (log != null) {
            log.println(priority, tag, msg);
        }
    }
}

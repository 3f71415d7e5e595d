// Stand-in for the process bridge's log sink (not served).
package com.ixtavio.process.bridge.provider;

public interface IProcessBridgeLog {
    int println(int priority, String tag, String msg);
}

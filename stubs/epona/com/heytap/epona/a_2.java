// Stand-in for the IPC library's call callback (obfuscated name kept, not served).
package com.heytap.epona;

public interface a_2 {
    void onReceive(Response response);
}

// Stand-in for the IPC library's remote-component provider (obfuscated name kept, not served).
package com.heytap.epona;

public interface b_2 {
}

// Stand-in for the nearx net library's network-state check (obfuscated name kept, not served):
// a() tells whether the network may be used.
package com.heytap.nearx.net;

public interface a_2 {
    boolean a();
}

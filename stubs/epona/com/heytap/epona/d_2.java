// Stand-in for the IPC library's interceptor (obfuscated name kept, not served): a(chain) handles a
// call or hands it on with chain.b().
package com.heytap.epona;

public interface d_2 {
    void a(a_2 chain);

    /** The chain of a call: its callback, proceed, whether it is asynchronous, its request. */
    interface a_2 {
        com.heytap.epona.a_2 a();

        void b();

        boolean c();

        Request request();
    }
}

// Stand-in for the NearMe network library's error classifier (com.nearme.network.monitor, not
// served): a code for the kind of failure.
package com.nearme.network.monitor;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class NetError {
    public static final int UNKNOWN = -1;
    public static final int TIMEOUT = 1;
    public static final int UNKNOWN_HOST = 2;
    public static final int SSL = 3;

    public static int getErrorFromException(Throwable error, boolean withCause) {
        Throwable e = error;
        while (e != null) {
            if (e instanceof SocketTimeoutException) {
                return TIMEOUT;
            }
            if (e instanceof UnknownHostException) {
                return UNKNOWN_HOST;
            }
            if (e instanceof SSLException) {
                return SSL;
            }
            e = withCause ? e.getCause() : null;
        }
        return UNKNOWN;
    }
}

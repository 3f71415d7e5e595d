// Stand-in for the service platform SDK's logger (com.heytap.msp.sdk.base.common.log, not served).
package com.heytap.msp.sdk.base.common.log;

import android.util.Log;

import java.util.function.Supplier;

public class MspLog {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debugLazy(String tag, Supplier<String> msg) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, String.valueOf(msg.get()));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

// Stand-in for the service platform's logger (com.heytap.msp.v2.log, not served): writes to the
// Android log.
package com.heytap.msp.v2.log;

import android.content.Context;
import android.util.Log;

public class MspLog {
    private static final String TAG = "MspLog";

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void g(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void c(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void exception(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void d(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void printThrowable(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void refreshLogSwitch(Context context) {
    }
}

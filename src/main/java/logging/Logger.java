package logging;

import android.util.Log;

/**
 * Static log calls of the shared layer, written to the Android log. Callers import it under many
 * packages; this is the one definition they point at. (The nested {@code NetworkConfig.Logger2} is
 * an instance interface of another shape and stays apart.)
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void g(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** The flag of this form is given by one caller, and no caller shows a use for it. */
    public static void e(String tag, String msg, boolean flag) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void exception(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void logMessage(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logMethodMessage(String tag, String method, String msg) {
        Log.e(tag, method + ": " + msg);
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}

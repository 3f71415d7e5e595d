/*
 * Writes SDK logs under tags prefixed with Fido2S-, offering each message to LogUtil2.intercept
 * first. Debug and info reach logcat only when the interceptor returns false; errors always reach
 * logcat, whatever it returns.
 */
package fido2.client;

import android.util.Log;

import fido2.client.logging.LogUtil2;

public final class Fido2Log {
    public static void debug(final String tag, final String message) {
        if (!LogUtil2.intercept(Log.DEBUG, "Fido2S-".concat(tag), message)) {
            Log.d("Fido2S-".concat(tag), message);
        }
    }

    public static void error(final String tag, final String message) {
        LogUtil2.intercept(Log.ERROR, "Fido2S-".concat(tag), message);
        Log.e("Fido2S-".concat(tag), message);
    }

    public static void info(final String tag, final String message) {
        if (!LogUtil2.intercept(Log.INFO, "Fido2S-".concat(tag), message)) {
            Log.i("Fido2S-".concat(tag), message);
        }
    }
}

package fido2.client;

import android.util.Log;

import st.Fido2Logger;

/**
 * Every tag gets the "Fido2S-" prefix.
 */
public final class Fido2Log {
    public static void debug(final String tag, final String message) {
        // When intercept returns true, the message is not also written to logcat.
        if (!Fido2Logger.intercept(Log.DEBUG, "Fido2S-".concat(tag), message)) {
            Log.d("Fido2S-".concat(tag), message);
        }
    }

    public static void error(final String tag, final String message) {
        // Errors reach logcat whatever intercept returns.
        Fido2Logger.intercept(Log.ERROR, "Fido2S-".concat(tag), message);
        Log.e("Fido2S-".concat(tag), message);
    }

    public static void info(final String tag, final String message) {
        if (!Fido2Logger.intercept(Log.INFO, "Fido2S-".concat(tag), message)) {
            Log.i("Fido2S-".concat(tag), message);
        }
    }
}

// Stand-in for the feedback SDK's logger (not served).
package com.customer.feedback.sdk.util;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

// Stand-in for the account SDK's logger (not served).
package com.platform.usercenter.common.util;

import android.util.Log;

public class AcLogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

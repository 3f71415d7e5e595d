// Stand-in for the feedback SDK's header helper (not served): the Android version.
package com.customer.feedback.sdk.util;

import android.os.Build;

public class HeaderInfoHelper {
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }
}

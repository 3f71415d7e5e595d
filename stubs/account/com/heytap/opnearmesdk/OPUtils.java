// Stand-in for the older account SDK's device check (not served): this host is no OPOS device.
package com.heytap.opnearmesdk;

import android.content.Context;

public class OPUtils {
    public static boolean isOPOS(Context context) {
        return false;
    }
}

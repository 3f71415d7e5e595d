package common.util;

import android.content.Context;

/**
 * Package names the pay module falls back to when a partner app's name can't be read.
 */
public class PackageResolver {

    /**
     * Where the account app isn't the device maker's own, the account runs in the host app: its
     * package is the default.
     */
    public static String getDefaultPackageName(Context context) {
        return context.getPackageName();
    }
}

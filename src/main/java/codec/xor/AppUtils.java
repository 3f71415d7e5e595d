package codec.xor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the host app that the patch SDK logs and reports.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /** The prefix of the patch SDK's log tags: the app's package name. */
    public static String getLogPrefix(Context context) {
        return getPackageName(context);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The app's version code, or 0 when the package manager does not know the app. */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Whether the given version code is the app's own. */
    public static boolean isVersionMatched(Context context, String versionCode) {
        return String.valueOf(getVersionCode(context)).equals(versionCode);
    }
}

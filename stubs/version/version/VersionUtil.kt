package version

import android.os.Build

/**
 * Stand-in for the system-version helper of the device SDK: the Android API level that the
 * callers compare with Build.VERSION_CODES.
 */
object VersionUtil {
    @JvmStatic
    fun getVersionCode(): Int = Build.VERSION.SDK_INT
}

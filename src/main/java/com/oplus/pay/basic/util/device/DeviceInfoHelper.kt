package com.oplus.pay.basic.util.device

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.os.PhoneSystemHelper
import com.oplus.pay.basic.util.os.getSystemProperty

/**
 * What the pay screens ask about the device: its form (phone, tablet, foldable), its screen and
 * window state, and its identifiers. Forms come from the system features the device declares and
 * the screen from the current configuration.
 */
object DeviceInfoHelper {

    private const val FEATURE_FOLD = "oplus.hardware.type.fold"
    private const val FEATURE_TABLET = "oplus.hardware.type.tablet"

    /** Screens at least this wide (smallest width, dp) count as large. */
    private const val LARGE_SCREEN_DP = 600

    @JvmStatic
    val instance: DeviceInfoHelper get() = this

    @JvmStatic
    fun isNoTelephonyDevice(): Boolean = !FeatureSwitchHelper.hasFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY)

    @JvmStatic
    fun isTablet(): Boolean = FeatureSwitchHelper.hasFeature(FEATURE_TABLET)

    @JvmStatic
    fun isPad(): Boolean = isTablet()

    @JvmStatic
    fun isFoldDevice(context: Context): Boolean = FeatureSwitchHelper.hasFeature(FEATURE_FOLD)

    @JvmStatic
    fun isFoldable(context: Context): Boolean = isFoldDevice(context)

    /** The default display's state (android.view.Display.STATE_*) as text; "0" while unknown. */
    @JvmStatic
    fun getDisplayState(context: Context): String =
        (context.getSystemService(Context.DISPLAY_SERVICE) as android.hardware.display.DisplayManager)
            .getDisplay(android.view.Display.DEFAULT_DISPLAY)?.state?.toString() ?: "0"

    @JvmStatic
    fun isFoldScreen(context: Context): Boolean = isFoldDevice(context)

    /** A phone that is neither a tablet nor a foldable. */
    @JvmStatic
    fun isFlatDevice(): Boolean = !isTablet() && !isFoldDevice(AppContext.getGlobalContext())

    /** The phone form factor (neither tablet nor foldable) that the legacy fingerprint pay serves. */
    @JvmStatic
    fun isTargetDevice(): Boolean = isFlatDevice()

    @JvmStatic
    fun isPhone(context: Context): Boolean = !isTablet() && !isFoldDevice(context)

    @JvmStatic
    @JvmOverloads
    fun isLargeScreen(context: Context = AppContext.getGlobalContext()): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= LARGE_SCREEN_DP

    @JvmStatic
    fun isNarrowScreen(context: Context): Boolean = !isLargeScreen(context)

    /** Tablets and unfolded foldables may turn to landscape; other devices stay in portrait. */
    @JvmStatic
    fun isLandscapeSupported(context: Context): Boolean =
        isTablet() || (isFoldDevice(context) && getFoldMode(context) != "0")

    @JvmStatic
    fun isSupportHorizontalDisplay(context: Context): Boolean = isLandscapeSupported(context)

    @JvmStatic
    fun isLandscapePad(context: Context): Boolean =
        isTablet() && context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** "1" while a foldable is open to its large screen, else "0". */
    @JvmStatic
    fun getFoldMode(context: Context): String =
        if (isFoldDevice(context) && isLargeScreen(context)) "1" else "0"

    @JvmStatic
    fun getFoldState(context: Context): String = getFoldMode(context)

    @JvmStatic
    fun isInMultiWindowMode(activity: Activity): Boolean = activity.isInMultiWindowMode

    /** In multi-window mode: "1" when the window is split top and bottom (taller than wide), else "0". */
    @JvmStatic
    fun getSplitScreenType(activity: Activity): String {
        if (!activity.isInMultiWindowMode) return "0"
        val configuration = activity.resources.configuration
        return if (configuration.screenHeightDp < configuration.screenWidthDp) "1" else "0"
    }

    @JvmStatic
    fun getHardwareType(context: Context): String = when {
        isTablet() -> "pad"
        isFoldDevice(context) -> "fold"
        else -> "phone"
    }

    @JvmStatic
    fun getDeviceModel(): String = Build.MODEL ?: ""

    @JvmStatic
    fun getBrand(context: Context): String = Build.BRAND ?: ""

    /** The device is sold under its maker's own brand. */
    @JvmStatic
    fun isDefaultBrand(): Boolean = Build.BRAND.equals(Build.MANUFACTURER, ignoreCase = true)

    /** The device runs its maker's own OS (it reports a ROM version), not a third-party brand's. */
    @JvmStatic
    fun isNonThreeBrand(context: Context): Boolean = PhoneSystemHelper.corVersion.isNotEmpty()

    /** The device declares a sub brand (system property ro.product.brand.sub). */
    @JvmStatic
    fun isSubBrand(context: Context): Boolean = getSystemProperty("ro.product.brand.sub").isNotEmpty()

    /** Brand tier of the maker's devices (pay wallet): its own brand, a sub brand, another brand on its OS. */
    @JvmStatic
    fun isPrimaryDevice(): Boolean = isDefaultBrand()

    @JvmStatic
    fun isTertiaryDevice(context: Context): Boolean = isSubBrand(context)

    @JvmStatic
    fun isSecondaryDevice(): Boolean = !isDefaultBrand() && PhoneSystemHelper.corVersion.isNotEmpty()

    @JvmStatic
    @JvmOverloads
    fun getDeviceId(context: Context = AppContext.getGlobalContext()): String =
        PhoneSystemHelper.getDeviceId(context)

    /** The open device identifiers come from a system service this device doesn't have: empty. */
    @JvmStatic
    fun getGuid(): String = ""

    @JvmStatic
    fun getOuid(): String = ""

    /** Apps may not read the IMEI (a privileged permission since Android 10): empty. */
    @JvmStatic
    fun getImei(context: Context): String = ""

    @JvmStatic
    fun getAuid(): String = ""

    @JvmStatic
    fun getApid(): String = ""

    /** The name the user gave the device, else its model. */
    @JvmStatic
    fun getDeviceName(context: Context): String =
        Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME) ?: getDeviceModel()

    /** The region the system shows (the same system region as [PhoneSystemHelper.currentRegion]). */
    @JvmStatic
    fun getMaskRegion(): String = PhoneSystemHelper.currentRegion

    /** The beta-programme flag comes from the same system service as the identifiers: not in one. */
    @JvmStatic
    fun getBetaEnv(context: Context): Boolean = false
}

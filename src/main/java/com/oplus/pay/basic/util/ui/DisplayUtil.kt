package com.oplus.pay.basic.util.ui

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import android.view.WindowManager
import androidx.annotation.ColorRes

@Suppress("unused")
object DisplayUtil {

    /**
     * @param dpValue the needed wide of the view
     * @return the real pixel value, that use for layoutParams set width/height
     */
    @JvmStatic
    fun dpToPx(context: Context, dpValue: Float): Int {
        val scale = getDensity(context)
        // Adding 0.5f before truncating rounds to the nearest pixel. For example, 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Use [Resources#getColor(int)] is deprecated
     * @param id resId
     * @return used color from a resId
     */
    @JvmStatic
    fun getColor(context: Context, @ColorRes id: Int): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getColor(id)
        } else {
            @Suppress("DEPRECATION")
            context.resources.getColor(id)
        }
    }

    /**
     * @param context
     * @param value the needed wide of the view
     * @return the real pixel value, that use for layoutParams set width/height
     */
    @JvmStatic
    fun dipToPx(context: Context, value: Float): Int {
        // The result is truncated, not rounded, so 10dp at density 2.75 gives 27 here but 28 from
        // dpToPx.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, value,
            context.resources.displayMetrics
        ).toInt()
    }

    /**
     * @param context context used to create the configuration context
     * @param srcResources original resources instance provided by context
     * @return resources with fontScale === 1
     */
    @JvmStatic
    fun getResourcesWithoutFontScale(
        context: Context,
        srcResources: Resources
    ): Resources {
        var resources = srcResources
        try {
            val configuration = resources.configuration
            val displayMetrics = resources.displayMetrics
            if (displayMetrics != null && (configuration.fontScale != 1.0f ||
                        displayMetrics.scaledDensity != displayMetrics.density * 1.0f)
            ) {
                // This writes to the configuration object read from srcResources before the new
                // context is created from it.
                configuration.fontScale = 1.0f
                val tmpContext = context.createConfigurationContext(configuration)
                resources = tmpContext.resources
                // Resets scaledDensity on the source metrics to match density (3.0 stays 3.0), so
                // sp values there lose the font scale.
                displayMetrics.scaledDensity = displayMetrics.density * configuration.fontScale
            }
        } catch (ignored: Exception) {
        }
        // Any exception is swallowed. The result is whichever Resources was last assigned, at
        // first srcResources.
        return resources
    }

    /**
     * @return 0 if don't find the Identifier
     */
    @JvmStatic
    @Suppress("DiscouragedApi")
    private fun getSystemDimen(dimenKey: String) = try {
        var statusBarHeight = 0
        val resourceId = Resources.getSystem().getIdentifier(dimenKey, "dimen", "android")
        // getIdentifier returns 0 when the name is not found, so 0 is returned instead of a lookup
        // failure.
        if (resourceId > 0) {
            statusBarHeight = Resources.getSystem().getDimensionPixelSize(resourceId)
        }
        statusBarHeight
    } catch (e: Exception) {
        0
    }

    @JvmStatic
    fun getNavigationBarHeight() = getSystemDimen("navigation_bar_height")

    /**
     * get device real screen height
     */
    @JvmStatic
    fun getRealScreenHeight(context: Context) = with(context) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE)
        // Returns 0 when the window service is missing or not a WindowManager.
        if (windowManager is WindowManager) {
            val display = windowManager.defaultDisplay
            try {
                val point = Point()
                // getRealSize is the full display size. If it throws, the display's height is used
                // instead.
                display.getRealSize(point)
                point.y
            } catch (e: Exception) {
                display.height
            }
        } else 0
    }

    /**
     * get device real screen width
     */
    @JvmStatic
    fun getRealScreenWidth(context: Context) = with(context) {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE)
        if (windowManager is WindowManager) {
            val display = windowManager.defaultDisplay
            try {
                val point = Point()
                display.getRealSize(point)
                point.x
            } catch (e: Exception) {
                display.width
            }
        } else 0
    }

    private fun getDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }

    /**
     * @return Int 0 if has some error
     */
    @JvmStatic
    fun getStatusBarHeight() = getSystemDimen("status_bar_height")

    /**
     * @param activity current Activity
     * */
    @JvmStatic
    fun isAutoRotateOn(activity: Activity) = Settings.System.getInt(
        activity.contentResolver,
        Settings.System.ACCELEROMETER_ROTATION, 0
    ) == 1
}

/*
 * Styles an activity's status bar. applyStatusBarStyle lays content out behind the status bar and
 * sets the bar color, either from a resource or transparent. It then adds light bar flags
 * according to the UiModeManager night setting, and can make the content root fit system windows
 * so that it is padded clear of the bars. setStatusBarColor is a shortcut that calls it with root
 * checking on. Both methods check PatchProxy first, through the shared changeQuickRedirect field,
 * and return early when that reports support.
 */
package com.oplus.pay.basic.util.ui

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorRes
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

object StatusBarUtil {

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * Sets the status bar color and toggles the appearance between light and dark modes based on the
     * device's Night Mode setting.
     *
     *
     * *Notice:* The status bar icon color will adjust according to the Night Mode.
     *
     * @param context              The target activity.
     * @param colorId              The color resource ID; 0 makes the status bar transparent.
     * @param checkRootViewPadding Whether to make the root view of the content fit system windows.
     */
    @JvmStatic
    fun applyStatusBarStyle(context: Activity?, @ColorRes colorId: Int = 0, checkRootViewPadding: Boolean = true) {
        // checkRootViewPadding goes to PatchProxy as a byte, 1 or 0, alongside Boolean.TYPE.
        if (PatchProxy.proxy(
                arrayOf<Any?>(context, colorId, (if (checkRootViewPadding) 1 else 0).toByte()),
                null, changeQuickRedirect, true, 1728,
                arrayOf<Class<*>>(
                    Activity::class.java,
                    Integer.TYPE,
                    java.lang.Boolean.TYPE
                ), Void.TYPE
            ).isSupported
        ) {
            return
        }
        // A null activity leaves the window unchanged.
        if (context == null) {
            return
        }
        val window = context.window
        val decorView = context.window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Assigning here, rather than OR-ing, drops every earlier systemUiVisibility flag, so
            // the flags added below build on LAYOUT_FULLSCREEN alone.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            // A colorId of 0 gives a transparent bar; any other id is resolved with
            // Resources.getColor, without a theme.
            if (colorId != 0) {
                window.statusBarColor = context.resources.getColor(colorId)
            } else {
                window.statusBarColor = Color.TRANSPARENT
            }
        }
        // If the service is not a UiModeManager, including when it is null, only the color step
        // above takes effect.
        val uiModeService = context.getSystemService(Context.UI_MODE_SERVICE)
        if (uiModeService is UiModeManager) {
            // Only MODE_NIGHT_YES counts as night. Night adds the light navigation bar flag, and
            // any other mode adds the light status bar flag; flags are only OR-ed in, never
            // cleared.
            val isNightMode = uiModeService.nightMode == UiModeManager.MODE_NIGHT_YES
            if (decorView is ViewGroup) {
                // Lets the window paint the system bar backgrounds, so the color set above shows.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (isNightMode) {
                        decorView.systemUiVisibility =
                            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    } else {
                        decorView.systemUiVisibility =
                            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                } else {
                    decorView.systemUiVisibility =
                        decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                }
                if (checkRootViewPadding) {
                    // The first child of the content frame is the layout set with setContentView.
                    // Only a ViewGroup root is changed, and clipToPadding keeps its children
                    // inside the inset padding.
                    val contentLayout = context.findViewById<ViewGroup>(Window.ID_ANDROID_CONTENT)
                    val rootView = contentLayout?.getChildAt(0)
                    if (rootView is ViewGroup) {
                        rootView.fitsSystemWindows = true
                        rootView.clipToPadding = true
                    }
                }
            }
        }
    }

    /**
     * Delegates with checkRootViewPadding left at true, so this also sets fitsSystemWindows on the
     * content root.
     */
    @JvmStatic
    fun setStatusBarColor(activity: Activity?, @ColorRes colorId: Int) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(activity, Integer.valueOf(colorId)),
                null,
                changeQuickRedirect,
                true,
                1730,
                arrayOf<Class<*>>(Activity::class.java, Integer.TYPE),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        applyStatusBarStyle(activity, colorId)
    }
}

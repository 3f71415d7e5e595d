package com.oplus.pay.basic.util.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import androidx.annotation.ColorInt
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

@Suppress("MagicNumber")
object WindowInsetsUtil {

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * The value is 0x10. It is toggled on the visibility flags in the branch below API 23.
     */
    private const val SYSTEM_UI_FLAG_LIGHT_NAV_BAR = 1 shl 4

    /**
     * On Android 12 or later with full-screen gesture navigation, lets the activity draw behind the
     * system bars, sets the navigation bar color, pads the anchor view by the status bar height and
     * turns off `fitsSystemWindows` on the given views.
     *
     * @param activity      The target activity.
     * @param colorInt      The navigation bar color.
     * @param anchorView    The view that receives the status bar height as extra top padding.
     * @param fitSystemView Views that should not fit system windows automatically.
     */
    @JvmStatic
    fun setupSystemBars(
        activity: Activity,
        @ColorInt colorInt: Int,
        anchorView: View,
        vararg fitSystemView: View
    ) {
        if (PatchProxy.proxy(
                arrayOf<Any>(activity, colorInt, anchorView, fitSystemView),
                null, changeQuickRedirect, true, 1672,
                arrayOf<Class<*>>(
                    Activity::class.java,
                    Integer.TYPE,
                    View::class.java,
                    Array<View>::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        if (!isFullScreenGesture(activity)) {
            return
        }
        setTransparentSystemBars(activity)
        setNavigationBarColor(activity, colorInt)
        applyInsetsListener(anchorView)
        disableFitsSystemWindows(fitSystemView)
        applyNightModeUi(activity)
    }

    /**
     * Same as [setupSystemBars], without an anchor view.
     */
    @JvmStatic
    fun adaptSystemBars(activity: Activity, @ColorInt colorInt: Int = 0, vararg fitSystemView: View) {
        if (PatchProxy.proxy(
                arrayOf<Any>(activity, colorInt, fitSystemView),
                null, changeQuickRedirect, true, 1670,
                arrayOf<Class<*>>(
                    Activity::class.java,
                    Integer.TYPE,
                    Array<View>::class.java
                ),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        if (!isFullScreenGesture(activity)) {
            return
        }

        setTransparentSystemBars(activity)
        setNavigationBarColor(activity, colorInt)
        disableFitsSystemWindows(fitSystemView)
        applyNightModeUi(activity)
    }

    /**
     * Disables `fitsSystemWindows` on the provided views.
     */
    private fun disableFitsSystemWindows(views: Array<out View>) {
        if (PatchProxy.proxy(
                arrayOf<Any>(views),
                this,
                changeQuickRedirect,
                false,
                1680,
                arrayOf<Class<*>>(Array<View>::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        views.forEach { it.fitsSystemWindows = false }
    }

    /**
     * Updates the system bar icon appearance based on the current night mode.
     */
    private fun applyNightModeUi(activity: Activity) {
        if (PatchProxy.proxy(
                arrayOf<Any>(activity),
                this,
                changeQuickRedirect, false, 1677,
                arrayOf<Class<*>>(Activity::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        activity.window.apply {
            setLightSystemUi(this, isLightMode(activity))
        }
    }

    /**
     * Sets or clears the light system bar flag on the window's decor view.
     */
    private fun setLightSystemUi(window: Window, isLight: Boolean) {
        if (PatchProxy.proxy(
                arrayOf<Any>(window, (if (isLight) 1 else 0).toByte()),
                this, changeQuickRedirect, false, 1679,
                arrayOf<Class<*>>(Window::class.java, java.lang.Boolean.TYPE),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Only the one light flag is set or cleared; all other bits of the existing visibility are
        // kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            var oldVis = window.decorView.systemUiVisibility
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            val newVis = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isLight) {
                    oldVis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    oldVis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            } else {
                if (isLight) {
                    oldVis or SYSTEM_UI_FLAG_LIGHT_NAV_BAR
                } else {
                    oldVis and SYSTEM_UI_FLAG_LIGHT_NAV_BAR.inv()
                }
            }
            window.decorView.systemUiVisibility = newVis
        }
    }


    /**
     * Applies an inset listener to a view to add the status bar height to its top padding once.
     */
    fun applyInsetsListener(view: View) {
        if (PatchProxy.proxy(
                arrayOf<Any>(view), this, changeQuickRedirect, false, 1675,
                arrayOf<Class<*>>(View::class.java), Void.TYPE
            ).isSupported
        ) {
            return
        }
        // The listener is set on view, so v is the same view. It is passed twice so that
        // applyStatusBarInset can clear the listener on it.
        view.setOnApplyWindowInsetsListener { v, insets ->
            applyStatusBarInset(view, v, insets)
        }
    }


    /**
     * Adds the status bar top inset to the target's top padding and then removes the inset listener from root.
     *
     * @param root   The view whose inset listener is cleared.
     * @param target The view that receives the extra top padding.
     * @param insets The WindowInsets received from the system.
     * @return The unchanged WindowInsets.
     */
    private fun applyStatusBarInset(root: View, target: View, insets: WindowInsets): WindowInsets {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf<Any>(root, target, insets), null, changeQuickRedirect, true, 1683,
            arrayOf<Class<*>>(View::class.java, View::class.java, WindowInsets::class.java),
            WindowInsets::class.java
        )
        if (result.isSupported) {
            return result.result as WindowInsets
        }

        val inset = insets.getInsets(WindowInsets.Type.statusBars()).top
        // Left, right and bottom padding are kept. Top padding grows by the inset only once,
        // because the listener is then removed; later inset changes such as rotation are not
        // applied.
        target.setPadding(target.paddingLeft, target.paddingTop + inset, target.paddingRight, target.paddingBottom)
        root.setOnApplyWindowInsetsListener(null)
        // The insets are returned unconsumed, so they still reach the children.
        return insets
    }


    /**
     * Checks if the current user interface mode is explicitly not night mode.
     *
     * @param context The current context.
     * @return `true` if the night-mode bits of the configuration are `UI_MODE_NIGHT_NO`, otherwise `false`.
     */
    fun isLightMode(context: Context?): Boolean {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf(context),
            this,
            changeQuickRedirect,
            false,
            1678,
            arrayOf(Context::class.java),
            java.lang.Boolean.TYPE
        )
        if (result.isSupported) {
            return result.result as Boolean
        }
        // A null context, or UI_MODE_NIGHT_UNDEFINED, gives false, which makes applyNightModeUi
        // clear the light flag.
        return when (context?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)) {
            Configuration.UI_MODE_NIGHT_NO -> true
            else -> false
        }
    }

    /**
     * Set the system navigation bar color.
     *
     * @param activity The Activity context.
     * @param colorInt The desired color.
     */
    fun setNavigationBarColor(activity: Activity, @ColorInt colorInt: Int) {
        if (PatchProxy.proxy(
                arrayOf<Any>(activity, colorInt),
                this, changeQuickRedirect, false, 1676,
                arrayOf<Class<*>>(Activity::class.java, Integer.TYPE),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // A missing window makes this a silent no-op.
            val window = activity.window ?: return
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.navigationBarColor = colorInt
        }
    }

    /**
     * Checks whether the current device is using gesture navigation.
     *
     * @return `true` if gesture navigation is enabled, otherwise `false`.
     */
    fun isGestureNavigation(context: Context): Boolean {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf(context), this, changeQuickRedirect, false, 1682,
            arrayOf(Context::class.java), java.lang.Boolean.TYPE
        )
        if (result.isSupported) {
            return result.result as Boolean
        }
        val contentResolver = context.contentResolver
        return if (isAndroid12OrLater()) {
            // A missing setting reads as 0 and so counts as not gesture navigation.
            Settings.Secure.getInt(
                contentResolver,
                "navigation_mode",
                0
            ) == 2
        } else {
            Settings.Secure.getInt(
                contentResolver,
                "hide_navigationbar_enable",
                0
            ) == 2
                    || Settings.Secure.getInt(
                contentResolver,
                "hide_navigationbar_enable",
                0
            ) == 3
        }
    }

    /**
     * Sets the system bars (status bar and navigation bar) to be transparent.
     * This allows content to be drawn behind the system bars, creating an edge-to-edge effect.
     */
    @JvmStatic
    fun setTransparentSystemBars(context: Activity) {
        if (PatchProxy.proxy(
                arrayOf<Any>(context),
                null,
                changeQuickRedirect,
                true,
                1674,
                arrayOf<Class<*>>(Activity::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        context.window?.apply {
            // This is an assignment, not an OR: it clears any light status or navigation bar flags
            // set earlier. Callers must apply those afterwards.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Stops the system from adding its own contrast scrim behind a transparent
                // navigation bar.
                isNavigationBarContrastEnforced = false
            }
        }
    }

    /**
     * Checks if the system is running Android 12 or later and using full-screen gesture navigation.
     *
     * @param context The current application context.
     * @return `true` if full-screen gesture navigation is active, otherwise `false`.
     */
    @JvmStatic
    fun isFullScreenGesture(context: Context): Boolean {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOf(context),
            null,
            changeQuickRedirect,
            true,
            1681,
            arrayOf(Context::class.java),
            java.lang.Boolean.TYPE
        )
        if (result.isSupported) {
            return result.result as Boolean
        }
        // The && short-circuits, so on older versions the secure settings are never read.
        return isAndroid12OrLater() && isGestureNavigation(context)
    }

    /**
     * Checks if the current device is running Android 12 (API level 31) or later.
     *
     * @return `true` if the Android version is S (12) or higher, otherwise `false`.
     */
    private fun isAndroid12OrLater(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }
}

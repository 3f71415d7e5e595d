/*
 * Base activity for payment screens. Its onCreate uploads trace events, styles the status and
 * navigation bars, applies the theme, and chooses the orientation. getResources is overridden so
 * every resource lookup goes through DisplayUtil with the font scale removed. A menu set through
 * setMenuResId is inflated when the options menu is created. Any loading dialog from
 * LoadingDialogHelper is dismissed on destroy.
 */
package com.oplus.pay.ui

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.View

import androidx.core.content.ContextCompat

import com.coui.appcompat.theme.b_2
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.device.DeviceLanguageCache
import com.oplus.pay.basic.util.device.FeatureSwitchHelper
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.StatusBarUtil
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.platform.usercenter.trace.rumtime.AutoTrace

import app.widget.LoadingDialogHelper
import up.TradeTraceIdHelper
import app.analytics.ActivityTrackEvents

open class BaseActivity : BaseRecombineActivity() {

    /**
     * A value of 0 means no menu. It must be set before the system calls onCreateOptionsMenu.
     */
    private var menuResId = 0

    fun setMenuResId(menuResId: Int) {
        this.menuResId = menuResId
    }

    /**
     * Subclasses return false to leave the orientation as it is.
     */
    open fun canChangeOrientation(): Boolean = true

    /**
     * Tablets, and foldables whose remap switch is not enabled and whose fold mode is not "0",
     * follow the sensor; every other device is locked to portrait. Android throws
     * IllegalStateException when some translucent activities request a fixed orientation, so the
     * exception is only logged.
     */
    private fun updateOrientation() {
        if (canChangeOrientation()) {
            try {
                if (DeviceInfoHelper.isPad() ||
                    (DeviceInfoHelper.isFoldDevice(this) &&
                        !FeatureSwitchHelper.isFeatureEnabled("oplus.software.fold_remap_display_disabled") &&
                        DeviceInfoHelper.getFoldMode(this) != "0")
                ) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                }
            } catch (e: IllegalStateException) {
                PayLogUtil.logWarnWithTag("BaseActivity", "Cannot set orientation for translucent activity: ${e.message}")
            }
        }
    }

    /**
     * isRecreate is passed to the language cache, and a null language is uploaded as an empty
     * string.
     */
    private fun uploadTraceDeviceInfo(isRecreate: Boolean, context: Context) {
        AutoTrace.get()
            .upload(ActivityTrackEvents.buildDeviceLanguageEvent(DeviceLanguageCache.getCachedLanguage(isRecreate, context).orEmpty()))
    }

    override fun getResources(): Resources {
        val superRs = super.getResources()
        return DisplayUtil.getResourcesWithoutFontScale(this, superRs)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-null saved state means the activity is being recreated. In that case a
        // reconstruction event is uploaded with the trade trace id and class name, and the
        // language is uploaded with isRecreate true. The let block ends in Unit and is never null,
        // so the elvis branch runs only on a first creation.
        savedInstanceState?.let { _ ->
            AutoTrace.get()
                .upload(ActivityTrackEvents.buildActivityReconstructionEvent(TradeTraceIdHelper.getTradeTraceId().orEmpty(), javaClass.simpleName))
            uploadTraceDeviceInfo(true, this@BaseActivity)
        } ?: uploadTraceDeviceInfo(false, this@BaseActivity)

        StatusBarUtil.applyStatusBarStyle(this)
        val windowInsetsColor = ContextCompat.getColor(this, R.color.opay_lib_ui_ui_color_f3f4f6_000000)
        WindowInsetsUtil.setNavigationBarColor(this@BaseActivity, windowInsetsColor)
        // 应用 COUI 主题
        b_2.i().b(this)

        // Window.setNavigationBarColor exists from API 21. This call runs after the
        // WindowInsetsUtil call above, and resources here goes through the overridden
        // getResources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.window.setNavigationBarColor(resources.getColor(R.color.opay_lib_ui_bg_window))
        }
        updateOrientation()

        PayLogUtil.logInfoWithTag("BaseActivity", "BaseActivity on create getFoldMode=${DeviceInfoHelper.getFoldMode(this)}")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflation is skipped while no menu id has been set.
        if (menuResId > 0) {
            menuInflater.inflate(menuResId, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        LoadingDialogHelper.dismissLoading()
    }

    /**
     * Assigning systemUiVisibility replaces all earlier flags. Only the navigation bar is hidden,
     * and it comes back on a swipe and then hides again.
     */
    open fun hideSystemBars() {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * The LAYOUT flags keep the content laid out as if the bars were hidden, so the content does
     * not shift when they appear.
     */
    open fun showSystemBars() {
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_VISIBLE or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE
    }
}

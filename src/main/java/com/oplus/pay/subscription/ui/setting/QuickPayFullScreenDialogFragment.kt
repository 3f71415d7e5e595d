/*
 * Full-screen DialogFragment base class that applies the subscription full-screen dialog theme
 * when it is created and, once its view exists, adds light system-bar flags that depend on the
 * system night mode. onCreate sets the style while it can still take effect on the dialog.
 * onViewCreated then calls the bar helper, which needs the dialog and its window. Each lifecycle
 * method and the helper can be taken over by a PatchProxy patch, and in that case the super calls
 * are skipped as well.
 */
package com.oplus.pay.subscription.ui.setting

import android.app.UiModeManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R

/**
 * desc     : 极速支付签约全屏弹窗，按深色模式设置系统栏样式
 */
open class QuickPayFullScreenDialogFragment : DialogFragment() {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * 应用系统栏浅色标志。
     *
     * 非深色模式下使用浅色状态栏标志；
     * 深色模式或低版本系统下使用浅色导航栏标志。
     */
    private fun applyLightStatusBarFlags() {
        // When a patch handles this call, no window flag changes. Later on, a null dialog, a null
        // window or a service that is not a UiModeManager also ends the method quietly.
        if (PatchProxy.proxy(arrayOf<Any>(), this, changeQuickRedirect, false, 14850, arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        // 获取对话框
        val dialog = dialog ?: return
        // 获取对话框窗口
        val window = dialog.window ?: return
        // 获取 UiModeManager 用于判断深色模式
        val uiMode = requireContext().getSystemService(Context.UI_MODE_SERVICE)
        // 检查是否支持 UIModeManager
        if (uiMode is UiModeManager) {
            // 检查是否为深色模式
            val isDarkModeEnable = uiMode.nightMode == UiModeManager.MODE_NIGHT_YES

            // Stops before any flag is added when the decor view is not a ViewGroup.
            if (window.decorView !is ViewGroup) {
                return
            }

            // 添加 FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS 标志，表示该窗口想要绘制状态栏和导航栏的背景。
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            // 根据设备操作系统版本设置系统栏样式
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only MODE_NIGHT_YES counts as dark; auto and other night modes take the day
                // branch. Dark mode sets the light navigation bar flag, and day mode sets the
                // light status bar flag, which gives dark status icons. Exactly one of the two is
                // set.
                val flag = if (isDarkModeEnable) {
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                } else {
                    // 非深色模式下使用浅色状态栏（暗色图标）
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                // ORs the flag into the existing bits, so flags set elsewhere are kept; nothing
                // here clears a flag that an earlier call set.
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or flag
            } else {
                // 低版本系统使用浅色导航栏标志
                window.decorView.systemUiVisibility =
                    (window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(arrayOf(savedInstanceState), this, changeQuickRedirect, false, 14848, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported) {
            return
        }
        super.onCreate(savedInstanceState)
        // setStyle only affects a dialog that has not yet been created, which is why it is called
        // in onCreate right after super.
        setStyle(STYLE_NORMAL, R.style.opay_ft_pay_subscription_full_screen_dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(arrayOf(view, savedInstanceState), this, changeQuickRedirect, false, 14849, arrayOf<Class<*>>(View::class.java, Bundle::class.java), Void.TYPE).isSupported) {
            return
        }
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so the view exists. If the dialog or its window is still null, the
        // helper leaves the bars unchanged.
        applyLightStatusBarFlags()
    }
}

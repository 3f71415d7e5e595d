/*
 * Adds slide animations on open and close and refreshes the theme when night mode is set. onCreate
 * sets the open transition before super.onCreate and applies the theme call after it, and finish
 * sets the close transition right after super.finish. On a configuration change it runs the base
 * handling and the theme call, then posts deferred work. That work repeats the theme call,
 * notifies fragments and relayouts the window.
 */
package com.oplus.pay.web.ui

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import com.oplus.pay.R
import com.oplus.pay.basic.PayLogUtil
import com.oplus.web.container.webview.core.WebContainerActivity

class PayWebToolbarActivity : WebContainerActivity(){
    private var backPressedCallback: OnBackPressedCallback? = null

    override fun finish() {
        super.finish()
        // Set right after super.finish so the close slide animations replace the default exit
        // transition.
        overridePendingTransition(
            R.anim.opay_lib_ui_close_slide_enter,
            R.anim.opay_lib_ui_close_slide_exit
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        PayLogUtil.logInfoWithTag(TAG, "$TAG onConfigurationChanged: " +
            "orientation=${newConfig.orientation}, " +
            "uiMode=${newConfig.uiMode}")

        super.onConfigurationChanged(newConfig)

        // 检查UI模式变化（日间/暗黑模式）
        val isNightModeChanged = (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ||
                               (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO
        // True for night bits YES or NO, so only an undefined night mode skips the refresh.
        if (isNightModeChanged) {
            PayLogUtil.logInfoWithTag(TAG, "$TAG UI mode changed, applying theme overlays and updating status bar")
            com.coui.appcompat.theme.b_2.i().b(this)
            // 强制重新创建Activity内容以刷新状态栏
            recreateActivityContent()
        }
    }

    /**
     * 重新创建Activity内容，强制刷新状态栏和内容
     */
    private fun recreateActivityContent() {
        try {
            PayLogUtil.logInfoWithTag(TAG, "$TAG recreateActivityContent - forcing content recreation for dark mode")
            // Posting defers the work until the decor view's queue runs, after this configuration
            // callback returns; the outer catch only covers scheduling.
            window.decorView.post {
                try {
                    // 重新应用主题
                    com.coui.appcompat.theme.b_2.i().b(this)

                    // 通知所有Fragment配置变化
                    val fragments = supportFragmentManager.fragments
                    PayLogUtil.logInfoWithTag(TAG, "$TAG recreateActivityContent - fragments count: ${fragments.size}")
                    fragments.forEach { fragment ->
                        if (fragment?.isAdded == true) {
                            PayLogUtil.logInfoWithTag(TAG, "$TAG recreateActivityContent - notifying fragment: ${fragment.javaClass.simpleName}")
                            // Only added fragments are notified, and they get
                            // resources.configuration read at run time rather than the original
                            // newConfig.
                            fragment.onConfigurationChanged(resources.configuration)
                        }
                    }

                    // 强制刷新Window
                    window.decorView.invalidate()
                    // invalidate and requestLayout force a redraw and a new layout pass of the
                    // whole window.
                    window.decorView.requestLayout()
                } catch (e: Exception) {
                    PayLogUtil.logErrorWithTag(TAG, "$TAG recreateActivityContent post error: ${e.message}")
                }
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "$TAG recreateActivityContent error: ${e.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate so the open slide animations apply to this activity's
        // entry.
        overridePendingTransition(
            R.anim.opay_lib_ui_open_slide_enter,
            R.anim.opay_lib_ui_open_slide_exit
        )
        super.onCreate(savedInstanceState)
        com.coui.appcompat.theme.b_2.i().b(this)
    }

    override fun onDestroy() {
        PayLogUtil.logInfoWithTag(TAG, "$TAG onDestroy")
        // 清理回调
        backPressedCallback?.remove()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "PayWebToolbarActivity"
    }
}

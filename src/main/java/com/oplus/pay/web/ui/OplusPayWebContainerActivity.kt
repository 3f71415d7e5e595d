/*
 * Logs around each lifecycle callback and keeps a back-press count across recreation. The count is
 * written to the saved-state bundle in onSaveInstanceState and read back in onCreate, so it is set
 * before the base onCreate runs. Configuration changes are logged and passed to the base activity,
 * then followed by a theme call and a manual fan-out to every fragment. Back presses go to the
 * base activity, and any exception it throws is swallowed.
 */
package com.oplus.pay.web.ui

import android.content.res.Configuration
import android.os.Bundle
import android.os.PersistableBundle
import com.oplus.pay.basic.PayLogUtil
import com.oplus.web.container.webview.core.WebContainerActivity

class OplusPayWebContainerActivity : WebContainerActivity() {
    /**
     * Counts back presses for this activity and its restored successors; it is only read for
     * logging and saving.
     */
    private var backPressCount = 0
    
    override fun onConfigurationChanged(newConfig: Configuration) {
        PayLogUtil.logInfoWithTag(TAG, "${TAG} onConfigurationChanged: " +
            "orientation=${newConfig.orientation}, " +
            "screenLayout=${newConfig.screenLayout}, " +
            "screenWidthDp=${newConfig.screenWidthDp}, " +
            "screenHeightDp=${newConfig.screenHeightDp}, " +
            "smallestScreenWidthDp=${newConfig.smallestScreenWidthDp}, " +
            "densityDpi=${newConfig.densityDpi}, " +
            "uiMode=${newConfig.uiMode}")
        
        // The base activity handles the change first; the theme call and fragment notifications
        // below follow it.
        super.onConfigurationChanged(newConfig)

        PayLogUtil.logInfoWithTag(TAG, "${TAG} onConfigurationChanged - maintaining backPressCount: $backPressCount")
        
        // 检查UI模式变化（日间/暗黑模式）
        val isNightModeChanged = (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ||
                               (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO
        // True whenever the night bits of uiMode are set to either YES or NO, so only an undefined
        // night mode skips the theme call.
        if (isNightModeChanged) {
            PayLogUtil.logInfoWithTag(TAG, "$TAG UI mode changed, applying theme overlays and notifying fragments")
            com.coui.appcompat.theme.b_2.i().b(this)
        }
        
        // 通知所有Fragment配置变化
        try {
            // 使用公开的方法获取Fragment列表
            val fragments = supportFragmentManager.fragments
            PayLogUtil.logInfoWithTag(TAG, "$TAG fragments count: ${fragments.size}")
            fragments.forEachIndexed { index, fragment ->
                PayLogUtil.logInfoWithTag(TAG, "$TAG fragment[$index]: ${fragment?.javaClass?.simpleName}, isAdded: ${fragment?.isAdded}, isVisible: ${fragment?.isVisible}")
                // Each fragment gets newConfig directly; null entries are skipped by the safe
                // call, and an exception ends the loop and is logged.
                fragment?.onConfigurationChanged(newConfig)
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "$TAG Error handling configuration change: ${e.message}")
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        PayLogUtil.logInfoWithTag(TAG, "$TAG onCreate - savedInstanceState: ${savedInstanceState != null}")

        // 恢复保存的状态
        savedInstanceState?.let {
            // Key must match the one written in onSaveInstanceState; a missing key restores 0.
            backPressCount = it.getInt("back_press_count", 0)
            PayLogUtil.logInfoWithTag(TAG, "$TAG onCreate - restored backPressCount: $backPressCount")
        }

        // Restoring before super keeps backPressCount set while the base onCreate runs.
        super.onCreate(savedInstanceState)
    }
    
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        PayLogUtil.logInfoWithTag(TAG, "$TAG onCreate with persistentState - savedInstanceState: ${savedInstanceState != null}, persistentState: ${persistentState != null}")

        super.onCreate(savedInstanceState, persistentState)
    }
    
    override fun onStart() {
        super.onStart()
        PayLogUtil.logInfoWithTag(TAG, "$TAG onStart")
    }
    
    override fun onResume() {
        super.onResume()
        PayLogUtil.logInfoWithTag(TAG, "$TAG onResume - current backPressCount: $backPressCount")
    }
    
    override fun onPause() {
        super.onPause()
        PayLogUtil.logInfoWithTag(TAG, "$TAG onPause")
    }
    
    override fun onStop() {
        super.onStop()
        PayLogUtil.logInfoWithTag(TAG, "$TAG onStop")
    }
    
    override fun onDestroy() {
        super.onDestroy()
        PayLogUtil.logInfoWithTag(TAG, "$TAG onDestroy")
    }
    
    override fun finish() {
        PayLogUtil.logInfoWithTag(TAG, "$TAG finish() called - isFinishing: ${isFinishing}, isDestroyed: ${isDestroyed}")
        super.finish()
        PayLogUtil.logInfoWithTag(TAG, "$TAG finish() completed")
    }
    
    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // Incremented before delegating, so the count includes presses where super throws.
        backPressCount++
        PayLogUtil.logInfoWithTag(TAG, "$TAG onBackPressed - count: $backPressCount, fragments: ${supportFragmentManager.fragments.size}")

        // 记录当前所有Fragment的状态
        supportFragmentManager.fragments.forEachIndexed { index, fragment ->
            PayLogUtil.logInfoWithTag(TAG, "$TAG fragment[$index]: ${fragment?.javaClass?.simpleName}, isAdded: ${fragment?.isAdded}, isVisible: ${fragment?.isVisible}")
        }

        // 尝试父类处理，但添加异常捕获
        try {
            // Exceptions from base back handling are logged and swallowed instead of crashing the
            // activity.
            super.onBackPressed()
            PayLogUtil.logInfoWithTag(TAG, "$TAG onBackPressed - super.onBackPressed() completed")
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(TAG, "$TAG onBackPressed error: ${e.message}")
        }
    }
    
    override fun onSaveInstanceState(outState: Bundle) {
        // Added after super into the same bundle the system later passes back to onCreate.
        super.onSaveInstanceState(outState)
        // 保存自定义状态
        outState.putInt("back_press_count", backPressCount)
        PayLogUtil.logInfoWithTag(TAG, "$TAG onSaveInstanceState - saving backPressCount: $backPressCount")
    }

    companion object {
        private const val TAG = "OplusPayWebContainerActivity"
    }
}

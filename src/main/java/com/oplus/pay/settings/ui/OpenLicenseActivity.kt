/*
 * Shows the open-source license text, picking its layout, window flags, status-bar handling,
 * orientation rule and scroll-divider wiring from isAcrossMode(). That mode is worked out on
 * demand from the SettingsExtra that start() puts in the intent, and each of those decisions calls
 * isAcrossMode() again rather than storing the answer. onCreate sets the content view before
 * setupStatusBar and initToolbar, because initToolbar looks up views in whichever layout was
 * chosen. The license text is read from a raw resource on the IO dispatcher and then set on the
 * TextView back on the main thread.
 */
package com.oplus.pay.settings.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import app.widget.DebouncedClickListener
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.StatusBarUtil
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.marketing.MarketingManager
import com.oplus.pay.settings.api.model.SettingsExtra
import com.oplus.pay.ui.BaseActivity
import com.oplus.pay.ui.util.UiHelper
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * OpenLicenseActivity
 * 显示开源许可证内容
 * 支持跨应用和非跨应用模式
 */
class OpenLicenseActivity : BaseActivity() {
    companion object {
        /**
         * Puts the SettingsExtra, which may be null, under the "settings_extra" key that
         * settingsExtra reads back; a null extra gives non-across mode.
         */
        fun start(activity: Activity, settingsExtra: SettingsExtra?) {
            val intent = Intent(activity, OpenLicenseActivity::class.java).apply {
                putExtra("settings_extra", settingsExtra)
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Read lazily on the main thread only, so no synchronization is used. A missing
     * SettingsExtra yields null, which is treated as non-across mode.
     */
    private val settingsExtra by lazy(LazyThreadSafetyMode.NONE) {
        intent.getSerializableExtra("settings_extra") as? SettingsExtra
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // In across mode the fullscreen flag is set before setContentView, so the across layout is
        // shown in a window without the status bar.
        if (isAcrossMode()) {
            // 跨应用模式：隐藏状态栏
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            setContentView(R.layout.opay_ft_settings_activity_across_open_license)
        } else {
            // 非跨应用模式：正常显示（StatusBarUtil 会处理状态栏）
            setContentView(R.layout.opay_ft_settings_activity_open_license)
        }
        
        // Both calls follow setContentView, since initToolbar finds R.id.toolbar and the across
        // scroller in the layout just set.
        setupStatusBar()
        initToolbar()
        
        val tvOpenLicense = findViewById<TextView>(R.id.tvOpenLicense)
        // The coroutine runs in lifecycleScope, so if the activity is destroyed before the read
        // finishes, the scope is cancelled and the text is not set.
        lifecycleScope.launch {
            val defaultText = withContext(Dispatchers.IO) {
                getLicenseText()
            }
            tvOpenLicense.text = defaultText
        }
        
        // 为ScrollView设置滚动监听，控制分割线显示
        if (!isAcrossMode()) {
            // The normal layout pairs scrollView with divider_line; across mode wires its own
            // scroller in initToolbar, so only one of the two branches attaches a listener.
            val scrollView = findViewById<View>(R.id.scrollView)
            val dividerLine = findViewById<View>(R.id.divider_line)
            UiHelper.attachScrollVisibility(scrollView, dividerLine)
        }
    }

    /**
     * 是否为跨应用模式
     */
    private fun isAcrossMode(): Boolean {
        // Across mode needs all three: marketing enabled for bizExt, a non-China flavor and a
        // nonzero mType; for example, mType 0 gives false whatever the other two are.
        val extra = settingsExtra ?: return false
        return (MarketingManager.isMarketingEnabled(extra.bizExt)) &&
                (!BizHelper.isFlavorChina() && extra.mType != 0)
    }

    /**
     * 是否允许改变屏幕方向
     */
    override fun canChangeOrientation(): Boolean {
        // In across mode the screen orientation is not allowed to change.
        return !isAcrossMode()
    }

    /**
     * 设置状态栏
     */
    private fun setupStatusBar() {
        if (isAcrossMode()) {
            // Only across mode checks for full-screen gesture navigation and then uses
            // adaptSystemBars; every other case uses applyStatusBarStyle.
            if (WindowInsetsUtil.isFullScreenGesture(this)) {
                WindowInsetsUtil.adaptSystemBars(this)
            } else {
                StatusBarUtil.applyStatusBarStyle(this)
            }
        } else {
            StatusBarUtil.applyStatusBarStyle(this)
        }
    }

    /**
     * 初始化 Toolbar
     */
    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        // The title and up arrow are set only when an action bar exists after setSupportActionBar.
        if (actionBar != null) {
            actionBar.title = getString(R.string.open_license)
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        
        // 防抖处理
        toolbar.setNavigationOnClickListener(DebouncedClickListener(500) {
            finish()
        })
        
        // 设置 ScrollView 滚动时分割线显示控制
        if (isAcrossMode()) {
            // The across layout's open_license_scroller is typed as ScrollView here, so that id
            // must be a ScrollView in that layout.
            val topBackgroundLayout: ScrollView = findViewById(R.id.open_license_scroller)
            val titleLayout: View = findViewById(R.id.divider_line)
            UiHelper.attachScrollVisibility(topBackgroundLayout, titleLayout)
        }
    }

    /**
     * 读取许可证文本
     * 中国区和国际区使用不同的资源
     * 使用阻塞IO操作，需要在IO线程中调用
     */
    private fun getLicenseText(): String {
        // 根据渠道选择不同的文件
        val rawResId = if (BizHelper.isFlavorChina()) {
            // 中国区
            R.raw.opay_ft_settings_open_license
        } else {
            // 国际区和其他渠道
            R.raw.opay_ft_settings_open_license_exp
        }


        // The channel flavor picks the resource: China builds read opay_ft_settings_open_license,
        // all others read the _exp file.
        val inputStream = resources?.openRawResource(rawResId)
        val reader = BufferedReader(InputStreamReader(inputStream, StandardCharsets.UTF_8))
        
        // use closes the reader, and with it the raw stream, after readText, even if reading
        // throws; the whole file is kept in memory as one string.
        return reader.use { it.readText() }
    }
}

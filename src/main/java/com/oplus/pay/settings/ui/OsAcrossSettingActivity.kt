/*
 * A routed, full-screen version of SettingActivity that supplies the across layout through
 * layoutId, hides the status and navigation bars, and closes without an exit animation.
 */
package com.oplus.pay.settings.ui

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.platform.usercenter.tech_support.visit.annotation.VisitPage
import com.oplus.pay.R

@VisitPage(desc = "设置中心", pid = "main_setting_across")
@Route(path = "/Settings/main_across")
class OsAcrossSettingActivity: SettingActivity() {
    override val layoutId: Int
        get() = R.layout.opay_ft_settings_activity_across_setting

    override fun finish() {
        super.finish()
        // Passing 0 for both animations after super.finish turns off the closing transition.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, adding the fullscreen flag and sticky immersive flags; bars
        // brought back by a swipe hide again automatically.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}

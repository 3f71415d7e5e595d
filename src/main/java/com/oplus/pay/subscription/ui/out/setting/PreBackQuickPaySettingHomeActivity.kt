/*
 * Acts as a pass-through entry with no layout of its own. It copies the setting extra and the
 * scene type string from its launch intent into a QuickPaySettingViewModel. It then starts
 * PreBackQuickPaySettingInfoActivity with those values and finishes at once.
 */
package com.oplus.pay.subscription.ui.out.setting

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.R
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.subscription.viewmodel.QuickPaySettingViewModel
import com.oplus.pay.ui.BaseActivity

class PreBackQuickPaySettingHomeActivity : BaseActivity() {
    private val settingShareViewModel by lazy {
        ViewModelProvider(this).get(QuickPaySettingViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val settingExtra =
            intent?.getSerializableExtra("extra_quick_pay_setting_params") as? QuickPaySettingSubscriptionExtra
        val sceneType = intent?.getStringExtra(SUBSCRIPTION_SCENE_TYPE)
        // The scene type string is stored in subscriptionId, and openSettingInfo reads it back
        // from there.
        settingShareViewModel.subscriptionId.value = sceneType
        settingShareViewModel.extra.value = settingExtra
        openSettingInfo()
    }

    /**
     * 打开免密第一屏
     */
    private fun openSettingInfo() {
        PreBackQuickPaySettingInfoActivity.start(
            this,
            settingShareViewModel.extra.value,
            settingShareViewModel.subscriptionId.value,
            null
        )
        // The open slide animation is set before finish, so the next page slides in while this one
        // leaves the back stack.
        overridePendingTransition(R.anim.coui_open_slide_enter, R.anim.coui_open_slide_exit)
        finish()
    }

    companion object {
        const val SUBSCRIPTION_SCENE_TYPE = "extra_quick_pay_setting_scene_type"
    }

}

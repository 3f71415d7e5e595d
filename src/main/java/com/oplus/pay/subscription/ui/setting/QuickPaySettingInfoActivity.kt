/*
 * Opens the quick pay settings screen. launch packs the menu extra, the subscription parameters
 * and the scene name into an intent and starts it through the caller's ActivityResultLauncher.
 * onCreate reads the parameters and scene back, inflates the layout, and stores both in the
 * activity-scoped QuickPaySettingViewModel, where QuickPaySettingHomeFragment observes the scene.
 * The values are set after setContentView, but LiveData gives the latest value to observers once
 * they start.
 */
package com.oplus.pay.subscription.ui.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import com.oplus.pay.R
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.QuickPaySettingSubscriptionExtra
import com.oplus.pay.subscription.viewmodel.QuickPaySettingViewModel
import com.oplus.pay.ui.BaseActivity

/**
 * 快捷支付主界面
 *
 */
class QuickPaySettingInfoActivity : BaseActivity() {

    /**
     * Created on first use in onCreate and scoped to this activity, so fragments using
     * activityViewModels get this same instance.
     */
    private val viewModelLazy: QuickPaySettingViewModel by lazy {
        ViewModelProvider(this)[QuickPaySettingViewModel::class.java]
    }

    private fun getViewModel(): QuickPaySettingViewModel {
        return viewModelLazy
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An absent extra, or one that is not QuickPaySettingSubscriptionExtra, becomes null
        // through the as? cast.
        val extra: QuickPaySettingSubscriptionExtra? =
            intent?.getSerializableExtra(EXTRA_QUICK_PAY_SETTING_PARAM) as? QuickPaySettingSubscriptionExtra
        val scene: String? = intent?.getStringExtra(EXTRA_QUICK_PAY_SETTING_SCENE)
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_activity_quick_pay_setting_layout)
        // subscriptionId holds the scene string, which the home fragment compares with
        // QuickPaySettingScene values.
        getViewModel().subscriptionId.value = scene
        getViewModel().extra.value = extra
    }

    companion object {
        private const val EXTRA_MENU = "extra_menu"
        private const val EXTRA_QUICK_PAY_SETTING_SCENE = "extra_quick_pay_setting_scene_type"

        private const val EXTRA_QUICK_PAY_SETTING_PARAM = "extra_quick_pay_setting_params"

        fun launch(
            context: Activity,
            quickPaySettingSceneType: QuickPaySettingScene,
            extra: MenuExtra?,
            extraParam: QuickPaySettingSubscriptionExtra?,
            launcher: ActivityResultLauncher<Intent>?
        ) {
            val bundle = Bundle()
            bundle.putSerializable(EXTRA_MENU, extra)
            bundle.putSerializable(EXTRA_QUICK_PAY_SETTING_PARAM, extraParam)
            // The scene is stored as its string value, which onCreate reads back with
            // getStringExtra.
            bundle.putString(EXTRA_QUICK_PAY_SETTING_SCENE, quickPaySettingSceneType.value)
            val intent = Intent(context, QuickPaySettingInfoActivity::class.java)
            intent.putExtras(bundle)
            // If launcher is null, nothing is started.
            launcher?.launch(intent)
        }
    }
}

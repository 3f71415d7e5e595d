/*
 * Shows the fast pay settings screen. For the China flavor only, it passes the token and business
 * extension from the launching intent to SubscriptionUseCase, which shows the subscription
 * pay-type settings in the subscription container. It then sets up the toolbar, whose title also
 * comes from the same intent.
 */
package com.oplus.pay.subscription.ui.setting

import android.os.Bundle
import app.ui.binding2.FastPaySettingsBinding
import com.coui.appcompat.toolbar.COUIToolbar
import com.oplus.pay.R
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.subscription.usecase.SubscriptionUseCase
import com.oplus.pay.ui.BaseActivity
import app.widget.DebouncedClickListener

class FastPaySettingsActivity : BaseActivity() {
    private lateinit var viewBinding: FastPaySettingsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = FastPaySettingsBinding.inflate(layoutInflater)
        setContentView(viewBinding.rootView)
        openSubscriptionPayType()
        setupToolbar()
    }

    private fun openSubscriptionPayType() {
        // For other flavors the container is left empty and only the toolbar is configured.
        if (!BizHelper.instance.isFlavorChina()) return

        // 获取传递过来的 subscriptionId 和 extra
        val subscriptionId = intent.getStringExtra("extra_fast_pay_token") ?: ""
        // With the as? cast, an absent extra or one of another type becomes null instead of
        // throwing ClassCastException.
        val extra = intent.getSerializableExtra("extra_biz_ext") as? BizExt

        // 在容器中展示订阅支付方式设置
        SubscriptionUseCase.showQuickPaySettingFragment(
                activity = this,
                ext = extra,
                token = subscriptionId,
                scene = QuickPaySettingScene.SUBSCRIPTION_SETTING_SCENE.value,
                from = "event_id_subscription_paytype_click",
                subPayRoot = R.id.fragment_container_subscription
            )
    }

    private fun setupToolbar() {
        val toolbar = findViewById<COUIToolbar>(R.id.toolbar)
        val toolbarTitle = intent.getStringExtra("extra_fast_pay_toolbar_title")
        // A null or empty title extra falls back to the default more-capability string.
        toolbar.title =
            if (toolbarTitle.isNullOrEmpty()) getString(R.string.opay_paysub_more_capability)
            else toolbarTitle
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The navigation icon only finishes this activity, through a listener built with a 500 ms
        // interval.
        toolbar.setNavigationOnClickListener(DebouncedClickListener(500L) {
            finish()
        })
    }
}

/*
 * Launches the quick-pay subscription screen for a result and copies the scene type and the
 * QuickPaySubscriptionExtra from the intent into QuickPaySubscriptionViewModel. start bundles the
 * menu extra, the params and the scene type, and it launches only through the launcher it is
 * given. onCreate sets the layout first and then fills subscriptionId and extra. The view model
 * comes from a cached ViewModelProvider lookup scoped to this activity. start, onCreate, the
 * viewModel getter and shareViewModelLazy each ask PatchProxy first and use its result or skip
 * their body when it is supported.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.ViewModelProvider
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.R
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.QuickPaySubscriptionExtra
import com.oplus.pay.subscription.viewmodel.QuickPaySubscriptionViewModel
import com.oplus.pay.ui.BaseActivity

class QuickPayActivity : BaseActivity() {

    /**
     * Runs once on first access; the result, whether it came from the proxy or from
     * ViewModelProvider, is cached by lazy.
     */
    private val shareViewModelLazy = lazy {
        val result: PatchProxyResult = PatchProxy.proxy(
            emptyArray<Any>(),
            this,
            changeQuickRedirect,
            false,
            13793,
            emptyArray<Class<*>>(),
            QuickPaySubscriptionViewModel::class.java
        )
        if (result.isSupported) {
            result.result as QuickPaySubscriptionViewModel
        } else {
            // ViewModelProvider(this) keys the instance to this activity's ViewModelStore.
            ViewModelProvider(this).get(QuickPaySubscriptionViewModel::class.java)
        }
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        fun start(
            context: Activity,
            quickPaySceneType: String,
            menuExtra: MenuExtra?,
            extra: QuickPaySubscriptionExtra?,
            launcher: ActivityResultLauncher<Intent>?
        ) {
            // When the proxy result is supported, start ends here and nothing is launched.
            if (PatchProxy.proxy(
                    arrayOf(context, quickPaySceneType, menuExtra, extra, launcher),
                    this,
                    changeQuickRedirect,
                    false,
                    13792,
                    arrayOf(
                        Activity::class.java,
                        String::class.java,
                        MenuExtra::class.java,
                        QuickPaySubscriptionExtra::class.java,
                        ActivityResultLauncher::class.java
                    ),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            val bundle = Bundle().apply {
                putSerializable("extra_menu", menuExtra)
                putSerializable("extra_quick_pay_params", extra)
                // The scene type is a non-null String here, but onCreate reads it with
                // getStringExtra and still treats it as nullable.
                putString("extra_quick_pay_scene_type", quickPaySceneType)
            }
            val intent = Intent(context, QuickPayActivity::class.java)
            intent.putExtras(bundle)
            // With a null launcher the intent is built but nothing starts; results go back to the
            // caller that registered the launcher.
            launcher?.launch(intent)
        }
    }

    /**
     * Two PatchProxy checks stand in front of this value: the getter's own check, and the one
     * inside shareViewModelLazy on first use.
     */
    private val viewModel: QuickPaySubscriptionViewModel
        get() {
            val result: PatchProxyResult = PatchProxy.proxy(
                emptyArray<Any>(),
                this,
                changeQuickRedirect,
                false,
                13790,
                emptyArray<Class<*>>(),
                QuickPaySubscriptionViewModel::class.java
            )
            return if (result.isSupported) {
                result.result as QuickPaySubscriptionViewModel
            } else {
                // A supported proxy result is used in place of the cached shareViewModelLazy
                // value.
                this.shareViewModelLazy.value
            }
        }

    public override fun onCreate(savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(savedInstanceState),
                this,
                changeQuickRedirect,
                false,
                13791,
                arrayOf<Class<*>>(Bundle::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_activity_quick_pay_layout)
        // If getIntent() returns null, the layout is still shown but the view-model values are
        // left unset.
        val intent: Intent = getIntent() ?: return
        val scene = intent.getStringExtra("extra_quick_pay_scene_type")
        // subscriptionId receives the scene type string that start was given as quickPaySceneType.
        this.viewModel.subscriptionId.value = scene
        // as? turns a missing or differently typed extra into null instead of throwing.
        this.viewModel.extra.value = intent
            .getSerializableExtra("extra_quick_pay_params") as? QuickPaySubscriptionExtra
    }
}

/*
 * Opens the quick-pay verify flow from a pay scene and carries a QuickPayVerifyExtra from start
 * through the intent into QuickPayVerifyViewModel.verifyExtra. onCreate registers
 * OpenQuickPayVerifyObserver, stores the extra and, when showProductDesc equals Y, sends a local
 * transition broadcast before calling setupContent. setupContent then does one of two things. It
 * either inflates the layout and starts the nav graph on the recommend screen, or it sets
 * pwdCheckEvent to true. start, the viewModel getter, onCreate and setupContent each ask
 * PatchProxy first and skip their own body when the result is supported.
 */
package com.oplus.pay.subscription.ui.quickpay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.fragment.NavHostFragment
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.subscription.model.QuickPayVerifyExtra
import com.oplus.pay.subscription.ui.quickpay.observer.OpenQuickPayVerifyObserver
import com.oplus.pay.subscription.viewmodel.QuickPayVerifyViewModel
import com.oplus.pay.ui.BaseActivity
import java.io.Serializable
import java.lang.ref.SoftReference

/**
 * Shows the verify page from a pay scene. When showProductDesc equals Y, the recommend screen is
 * shown through navigation. Any other value starts the payment-pass check at once.
 */
class OpenQuickPayFromPaySceneActivity : BaseActivity() {
    companion object Companion {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        fun start(context: Activity, extra: QuickPayVerifyExtra?) {
            // When the proxy result is supported, start ends here and no activity is launched.
            if (PatchProxy.proxy(
                    arrayOf(context, extra),
                    this,
                    OpenQuickPayFromPaySceneActivity.Companion.changeQuickRedirect,
                    false,
                    13783,
                    arrayOf(Activity::class.java, QuickPayVerifyExtra::class.java),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            val bundle = Bundle()
            // onCreate reads the extra back under this same key.
            bundle.putSerializable("extra_quick_pay_params", extra)
            val intent = Intent(context, OpenQuickPayFromPaySceneActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    /**
     * The view model is lazy and scoped to this activity; it is created on the first read through
     * the getter below.
     */
    private val viewModelLazy = viewModels<QuickPayVerifyViewModel>()
    private val viewModel: QuickPayVerifyViewModel
        get() {
            val result: PatchProxyResult = PatchProxy.proxy(
                emptyArray<Any>(),
                this,
                OpenQuickPayFromPaySceneActivity.Companion.changeQuickRedirect,
                false,
                13780,
                emptyArray<Class<*>>(),
                QuickPayVerifyViewModel::class.java
            )
            // A supported proxy result is used in place of the lazily created view model.
            return if (result.isSupported) {
                result.result as QuickPayVerifyViewModel
            } else {
                this.viewModelLazy.value
            }
        }

    public override fun onCreate(savedInstanceState: Bundle?) {
        if (PatchProxy.proxy(
                arrayOf<Any?>(savedInstanceState),
                this,
                OpenQuickPayFromPaySceneActivity.Companion.changeQuickRedirect,
                false,
                13781,
                arrayOf<Class<*>>(Bundle::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        super.onCreate(savedInstanceState)
        // A recreated instance is not restored; it simply closes.
        if (savedInstanceState != null) {
            finish()
            return
        }
        // The nullable cast turns a missing extra into null, which leads setupContent to its non-Y
        // branch.
        val extra = getIntent().getSerializableExtra("extra_quick_pay_params") as QuickPayVerifyExtra?
        lifecycle.addObserver(OpenQuickPayVerifyObserver(SoftReference(this), viewModel))
        // The observer is registered before verifyExtra is set and before setupContent can set
        // pwdCheckEvent.
        viewModel.verifyExtra.value = extra
        // With a null extra the comparison is false, so no broadcast is sent.
        if (extra?.showProductDesc == BizResultType.Y.value) {
            // Let the calling page run its transition animation before the verify page shows.
            val builder = LocalBroadcastManager.getInstance(
                AppContext.getAppContext())
            // The intent has only an action and no extras; LocalBroadcastManager delivers it only
            // to receivers in this process.
            val intent = Intent()
            intent.action = "action_execute_transition_animation"
            builder.sendBroadcast(intent)
        }
        // savedInstanceState is always null here, because a non-null bundle finished the activity
        // above.
        setupContent(extra, savedInstanceState)
    }

    private fun setupContent(params: QuickPayVerifyExtra?, bundle: Bundle?) {
        if (PatchProxy.proxy(
                arrayOf(params, bundle),
                this,
                OpenQuickPayFromPaySceneActivity.Companion.changeQuickRedirect,
                false,
                13782,
                arrayOf(QuickPayVerifyExtra::class.java, Bundle::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Any value other than Y, including null params, inflates no layout and starts the
        // payment-pass check at once (pwdCheckEvent, which OpenQuickPayVerifyObserver observes).
        if (params?.showProductDesc == BizResultType.Y.value) {
            // Only the Y branch inflates a layout, and the nav host fragment is looked up in that
            // layout.
            setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_activity_quick_pay_verify_layout)
            // The nullable cast lets a missing fragment skip navigation, which leaves the layout
            // shown with no graph set.
            val findFragmentById = getSupportFragmentManager()
                .findFragmentById(R.id.my_nav_host_fragment_open_quick_pay) as NavHostFragment?
            if (findFragmentById != null) {
                val navController = findFragmentById.navController
                if (navController != null) {
                    // The arguments are taken from the view model, not from params; both hold the
                    // same extra, since onCreate stored it before this call.
                    val graphArgs = Bundle()
                    graphArgs.putSerializable(
                        "extra_verify_quick_pay_params",
                        viewModel.verifyExtra.value as Serializable?
                    )
                    val inflate = navController.navInflater.inflate(
                        R.navigation.opay_ft_pay_subscription_opay_paysub_verify_quick_pay_navigation
                    )
                    // The start destination is changed before setGraph, so the graph opens on the
                    // recommend screen with graphArgs as its arguments.
                    inflate.setStartDestination(R.id.action_quick_pay_recommend)
                    navController.setGraph(inflate, graphArgs)
                }
            }
        } else {
            // For example, showProductDesc N or null params skip the layout and set this to true.
            this.viewModel.pwdCheckEvent.value = true
        }
    }
}

/*
 * Hosts the subscription screen: it inflates a container layout, places a SubscribeFragment in it
 * or restores the one saved across recreation, then copies the intent's subscription and menu
 * extras into a SubscriptionViewModel. The view model comes lazily from this activity's
 * ViewModelProvider, so anything requesting SubscriptionViewModel scoped to this activity gets the
 * same instance and sees those extras. onSaveInstanceState stores whichever fragment occupies the
 * container under "currentFragment", the key onCreate reads back. Every method first defers to
 * PatchProxy through changeQuickRedirect.
 */
package com.oplus.pay.subscription.ui.subscribe

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.viewmodel.SubscriptionViewModel
import com.oplus.pay.ui.BaseActivity

class SubscribeActivity : BaseActivity() {
    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first access must come from one thread; here
     * that is onCreate on the main thread.
     */
    private val viewModelLazy = lazy(LazyThreadSafetyMode.NONE) {
        val result = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 15178, arrayOf(), SubscriptionViewModel::class.java)
        if (result.isSupported) {
            return@lazy result.result as SubscriptionViewModel
        }
        ViewModelProvider(this).get(SubscriptionViewModel::class.java)
    }

    /**
     * Each read is offered to PatchProxy before falling back to the lazily created instance.
     */
    private val viewModel: SubscriptionViewModel
        get() {
            val result = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 15170, arrayOf(), SubscriptionViewModel::class.java)
            if (result.isSupported) {
                return result.result as SubscriptionViewModel
            }
            return viewModelLazy.value
        }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Adapts the system bars only when the device uses full-screen gesture navigation; otherwise
     * it does nothing.
     */
    private fun dismissDialogs() {
        val result = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 15172, arrayOf(), Void.TYPE)
        if (result.isSupported) {
            return
        }
        if (WindowInsetsUtil.isFullScreenGesture(this)) {
            WindowInsetsUtil.adaptSystemBars(this)
        }
    }

    private fun bindIntentExtras() {
        val result = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 15173, arrayOf(), Void.TYPE)
        if (result.isSupported) {
            return
        }
        // Both casts are to non-null types, so a missing extra or one of another type throws here,
        // after the fragment transaction has already been committed.
        viewModel.subscriptionExtra.value =
                intent.getSerializableExtra("/PaySubscription/extra") as SubscriptionExtra
        viewModel.menuExtra.value = intent.getSerializableExtra("extra_menu") as MenuExtra
    }

    private fun showSubscribeFragment() {
        val result = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 15174, arrayOf(), Void.TYPE)
        if (result.isSupported) {
            return
        }
        // Reuses a fragment already registered under the tag instead of adding a second one.
        val fragment = supportFragmentManager.findFragmentByTag("SubscribeFragment") ?: SubscribeFragment()
        // The transaction goes on the back stack, so a back press can pop it and leave the
        // container empty.
        supportFragmentManager.beginTransaction()
            .replace(R.id.opay_paysub_subscribe_container, fragment, "SubscribeFragment")
            .addToBackStack(null)
            .commit()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        val result = PatchProxy.proxy(arrayOf(savedInstanceState), this, changeQuickRedirect, false, 15171, arrayOf(Bundle::class.java), Void.TYPE)
        if (result.isSupported) {
            return
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_subscribe_activity)
        // On recreation the fragment stored by onSaveInstanceState is put back without a
        // back-stack entry; if none was stored, nothing new is added here.
        if (savedInstanceState != null) {
            val fragment =
                supportFragmentManager.getFragment(savedInstanceState, "currentFragment")
            if (fragment != null) {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.opay_paysub_subscribe_container, fragment)
                    .commit()
            }
        } else {
            showSubscribeFragment()
        }
        // Runs on every create, restores included, so the view model is refilled from the intent
        // each time.
        bindIntentExtras()
        dismissDialogs()
    }

    override fun canChangeOrientation() = true
    public override fun onSaveInstanceState(outState: Bundle) {
        val result = PatchProxy.proxy(arrayOf(outState), this, changeQuickRedirect, false, 15175, arrayOf(Bundle::class.java), Void.TYPE)
        if (result.isSupported) {
            return
        }
        super.onSaveInstanceState(outState)
        // Saves whatever fragment sits in the container, not necessarily the tagged
        // SubscribeFragment; an empty container saves nothing, and onCreate then skips the
        // restore.
        supportFragmentManager.findFragmentById(R.id.opay_paysub_subscribe_container)?.let {
            supportFragmentManager.putFragment(outState, "currentFragment", it)
        }
    }
}

/*
 * Shows the subscription main fragment inside a translucent activity that opens with no
 * transition. onCreate reuses a fragment already registered under the tag or creates a new one,
 * sets its subscribe flag and puts it in the container. Only after that does it check the network,
 * and with no connection it shows an error toast and finishes.
 */
package com.oplus.pay.subscription.ui.subscription

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.ui.BaseActivity
import network.NetworkUtils

// The route belongs to SubscriptionActivity; this translucent twin takes the pay centre deep links (manifest).
class TranslucentSubscriptionActivity : BaseActivity() {

    override fun canChangeOrientation(): Boolean {
        return false
    }

    override fun onCreate(bundle: Bundle?) {
        // When the patch redirect handles this call, the whole body is skipped, super.onCreate
        // included.
        if (PatchProxy.proxy(arrayOf<Any?>(bundle), this, changeQuickRedirect, false, 15258, arrayOf<Class<*>>(Bundle::class.java), Void.TYPE).isSupported) {
            return
        }
        super.onCreate(bundle)
        // Passing 0 for both animation resources shows the window without an enter or exit
        // animation.
        overridePendingTransition(0, 0)
        setContentView(R.layout.opay_ft_pay_subscription_opay_paysub_layout_overview_container)
        // After recreation the fragment manager can still hold the fragment under this tag, and
        // reusing it keeps its state.
        var findFragmentByTag: Fragment? = supportFragmentManager.findFragmentByTag(SUBSCRIPTION_MAIN_FRAGMENT)
        if (findFragmentByTag == null) {
            findFragmentByTag = SubscriptionMainFragment()
        }
        // The flag is set on a reused instance as well as a new one, each time onCreate runs.
        if (findFragmentByTag is SubscriptionMainFragment) {
            findFragmentByTag.setSubscribeFlag(true)
        }
        supportFragmentManager.beginTransaction().replace(R.id.opay_paysub_overview_pay_container, findFragmentByTag, SUBSCRIPTION_MAIN_FRAGMENT).commit()
        // The commit is already scheduled here, so an offline start still adds the fragment before
        // finish runs.
        if (NetworkUtils.isNetworkConnected(AppContext.getAppContext())) {
            return
        }
        ToastUtil.showToast(R.string.net_error)
        finish()
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * Used for both the lookup and the replace, so the two stay matched.
         */
        private const val SUBSCRIPTION_MAIN_FRAGMENT = "SubscriptionMainFragment"
    }
}

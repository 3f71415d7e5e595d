/*
 * Hands a fragment the default ViewModel factory of its host activity, as a no-argument producer
 * function. If a Robust patch has set changeQuickRedirect and reports support, the patch's result
 * is returned instead.
 */
package com.oplus.pay.subscription.ui.quickpay

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class ActivityViewModelFactoryLambda(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override operator fun invoke(): ViewModelProvider.Factory {
        val result = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            14183,
            arrayOf<Class<*>?>(),
            ViewModelProvider.Factory::class.java
        )
        if (result.isSupported) {
            return result.result as ViewModelProvider.Factory
        }
        // requireActivity throws while the fragment is detached, so only invoke this producer
        // while it is attached.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}

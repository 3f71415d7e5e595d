/*
 * Returns, as a no-argument function, the default ViewModelProvider.Factory of the activity
 * hosting a fragment, so view models built with it are created the same way the activity creates
 * its own. Each call reads the activity anew instead of caching it.
 */
package com.oplus.pay.subscription.ui.setting

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * Supplies the default view model factory of the activity of [fragment].
 * param [fragment]
 */
class ActivityViewModelFactoryAction(
        private val fragment: Fragment
) : () -> ViewModelProvider.Factory {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun invoke(): ViewModelProvider.Factory {
        val result = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, 15043, arrayOf(), ViewModelProvider.Factory::class.java)
        // When the proxy reports the call as supported, its result is cast to the factory type and
        // returned in place of the normal body.
        if (result.isSupported) {
            return result.result as ViewModelProvider.Factory
        }
        // requireActivity throws IllegalStateException if the fragment is not attached, so this
        // may only be invoked after attachment.
        return fragment.requireActivity().defaultViewModelProviderFactory
    }

}

/*
 * Gives a fragment the default ViewModelProvider.Factory of its host activity, unless Robust's
 * PatchProxy claims the call and supplies its own factory instead.
 */
package com.oplus.pay.trade.utils

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class ActivityDefaultFactory2(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        val result: PatchProxyResult = PatchProxy.proxy(
            arrayOfNulls<Any>(0), this, changeQuickRedirect, false, 19143,
            arrayOf<Class<*>>(), ViewModelProvider.Factory::class.java
        )
        // The activity's factory is used only when the proxy does not support the call;
        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity.
        if (result.isSupported) {
            return result.result as ViewModelProvider.Factory
        }
        return fragment.requireActivity().defaultViewModelProviderFactory
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

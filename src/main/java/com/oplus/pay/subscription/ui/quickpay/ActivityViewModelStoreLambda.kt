/*
 * Gives a fragment the ViewModelStore of its host activity, as a no-argument producer, so that
 * view models are shared at activity scope. A supported Robust patch redirect overrides the
 * returned store.
 */
package com.oplus.pay.subscription.ui.quickpay

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class ActivityViewModelStoreLambda(private val fragment: Fragment) : () -> ViewModelStore {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override operator fun invoke(): ViewModelStore {
        val result = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            14181,
            arrayOf<Class<*>?>(),
            ViewModelStore::class.java
        )
        if (result.isSupported) {
            return result.result as ViewModelStore
        }
        // Throws via requireActivity if the fragment has no activity, so call it only while
        // attached.
        return fragment.requireActivity().viewModelStore
    }
}

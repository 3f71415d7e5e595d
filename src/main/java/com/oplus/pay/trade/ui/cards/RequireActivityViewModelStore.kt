/*
 * Supplies, as a zero-argument function, the ViewModelStore of the activity hosting a given
 * fragment. ViewModels kept there outlive the fragment and are shared with the activity's other
 * users of that store. invoke delegates to store, and each lets a Robust patch answer first
 * through PatchProxy.
 */
package com.oplus.pay.trade.ui.cards

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import kotlin.jvm.internal.Lambda

class RequireActivityViewModelStore(
    val fragment: Fragment
) : Lambda<ViewModelStore?>(0), Function0<ViewModelStore?> {
    companion object {
        // Hook for Robust hotfix patches.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override operator fun invoke(): ViewModelStore? {
        val result = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            18211,
            arrayOf<Class<*>>(),
            Any::class.java
        )
        if (result.isSupported) {
            return result.result as ViewModelStore?
        }
        return store()
    }

    fun store(): ViewModelStore? {
        val result = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            18212,
            arrayOf<Class<*>>(),
            ViewModelStore::class.java
        )
        if (result.isSupported) {
            return result.result as ViewModelStore?
        }
        // The activity is looked up on every call, and this throws IllegalStateException while the
        // fragment is detached.
        return fragment.requireActivity().getViewModelStore()
    }
}

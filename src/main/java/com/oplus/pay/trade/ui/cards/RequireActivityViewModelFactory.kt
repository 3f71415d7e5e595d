/*
 * Provides, as a zero-argument function, the default ViewModelProvider.Factory of the activity
 * hosting a given fragment. invoke hands off to factory, and each first lets an installed Robust
 * patch supply a different factory through PatchProxy. Without a patch, the activity is resolved
 * only when the function runs, not when this object is created.
 */
package com.oplus.pay.trade.ui.cards

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import kotlin.jvm.internal.Lambda

class RequireActivityViewModelFactory(
    val fragment: Fragment
) : Lambda<ViewModelProvider.Factory?>(0), Function0<ViewModelProvider.Factory?> {

    companion object {
        // Hook for Robust hotfix patches.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override operator fun invoke(): ViewModelProvider.Factory? {
        val result = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            18213,
            arrayOf<Class<*>>(),
            Any::class.java
        )
        if (result.isSupported) {
            return result.result as ViewModelProvider.Factory?
        }
        return factory()
    }

    fun factory(): ViewModelProvider.Factory? {
        val result = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            18214,
            arrayOf<Class<*>>(),
            ViewModelProvider.Factory::class.java
        )
        if (result.isSupported) {
            return result.result as ViewModelProvider.Factory?
        }
        // requireActivity throws IllegalStateException when the fragment is not attached to an
        // activity, so this must only run while it is attached.
        return fragment.requireActivity()
            .getDefaultViewModelProviderFactory()
    }
}

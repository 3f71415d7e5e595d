/*
 * Wraps one fixed Fragment as a zero-argument function, so it can be passed where a () ->
 * Fragment? producer is expected. invoke lets an installed Robust patch answer first through
 * PatchProxy, and otherwise returns the fragment given to the constructor.
 */
package com.oplus.pay.trade.ui.cards

import androidx.fragment.app.Fragment
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import kotlin.jvm.internal.Lambda

class FragmentOwner(
    val fragment: Fragment
) : Lambda<Fragment?>(0), Function0<Fragment?> {
    companion object {
        // Hook for Robust hotfix patches.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override operator fun invoke(): Fragment? {
        val result = PatchProxy.proxy(
            arrayOf<Any>(),
            this,
            changeQuickRedirect,
            false,
            18215,
            arrayOf<Class<*>>(),
            Any::class.java
        )
        if (result.isSupported) {
            return result.result as Fragment?
        }
        // With no patch in place, the result is the constructor's non-null fragment.
        return owner()
    }

    fun owner(): Fragment? {
        return fragment
    }
}

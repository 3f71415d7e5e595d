/*
 * Configures navigation options by handing the shared FullNavAnimation singleton to the builder,
 * unless a supported patch redirect takes over the call.
 */
package com.oplus.pay.subscription.ui.quickpay

import androidx.navigation.NavOptionsBuilder
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

object FullNavOptions : (NavOptionsBuilder) -> Unit {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    override operator fun invoke(navOptions: NavOptionsBuilder) {
        if (PatchProxy.proxy(
                arrayOf<Any>(navOptions),
                this,
                changeQuickRedirect,
                false,
                14155,
                arrayOf<Class<*>?>(NavOptionsBuilder::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // Passes the object itself rather than a copy, so any change to FullNavAnimation affects
        // every navigation built with these options.
        navOptions.a(FullNavAnimation)
    }
}

/*
 * A shared singleton that accepts loading-dialog requests and does nothing with them; its invoke
 * has no effect beyond the redirect check.
 */
package com.oplus.pay.subscription.ui.out.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.subscription.usecase.LoadingDialogType

object LoadingDialogTypeIgnoreCallback : (LoadingDialogType) -> Unit {
    /**
     * This redirect field sits on the object itself, so every use of this callback shares it.
     */
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null
    override fun invoke(type: LoadingDialogType) {
        if (PatchProxy.proxy(arrayOf<Any?>(type),
                this,
                changeQuickRedirect,
                false,
                12714,
                arrayOf<Class<*>>(LoadingDialogType::class.java),
                Void.TYPE).isSupported) {
            return
        }
    }
}

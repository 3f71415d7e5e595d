/*
 * Zero-argument callback that dismisses the observer's payment password fragment through
 * safeDismiss, doing nothing when getPaymentPassFragment gives null.
 */
package com.oplus.pay.safe.observer

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import kotlin.jvm.internal.Lambda

class PaymentPassObserverStartRestPaymentImpl12 internal constructor(
    internal val observer: PaymentPassObserver
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // A supported Robust patch replaces the dismissal entirely.
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, 9828,
                arrayOf<Class<*>>(), Void.TYPE).isSupported) {
            return
        }
        PaymentPassObserver.getPaymentPassFragment(observer)?.safeDismiss()
    }

    companion object {
        // Robust hot-patch hook
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

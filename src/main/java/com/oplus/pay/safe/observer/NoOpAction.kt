/*
 * Shared do-nothing callback for places that need a () -> Unit but have no work.
 */
package com.oplus.pay.safe.observer

import com.meituan.robust.ChangeQuickRedirect

internal object NoOpAction : () -> Unit {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    override fun invoke() {
        // nothing to do here
    }
}

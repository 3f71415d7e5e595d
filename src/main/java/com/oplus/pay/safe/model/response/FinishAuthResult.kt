/*
 * Pairs an fgpTicket with a nested FingerResultResponse that carries the expiry seconds; either
 * part may be null.
 */
package com.oplus.pay.safe.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
data class FinishAuthResult(
    val fgpTicket: String?,
    val result: FingerResultResponse?
) {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

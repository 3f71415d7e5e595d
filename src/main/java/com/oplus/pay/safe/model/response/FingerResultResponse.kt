/*
 * Holds a fingerprint result that carries only an expiry in seconds, kept as a nullable string.
 */
package com.oplus.pay.safe.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
data class FingerResultResponse(
    val expireSecond: String?
){
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

/*
 * Holds the reply to a fingerprint deletion, where effectively is a nullable Boolean, unlike the
 * string used for automatic deletion.
 */
package com.oplus.pay.safe.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
data class FingerDeleteResponse(
    val effectively: Boolean?
){
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

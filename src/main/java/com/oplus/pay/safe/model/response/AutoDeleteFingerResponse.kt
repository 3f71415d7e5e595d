/*
 * Holds the reply to an automatic fingerprint deletion; its only field, effectively, is a nullable
 * string rather than a Boolean.
 */
package com.oplus.pay.safe.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
data class AutoDeleteFingerResponse(
    val effectively: String?
){
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

/*
 * Mirrors RefundExtra, but bizExt must be non-null here; token defaults to an empty string while
 * kbPartnerCode defaults to null.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BizExt
import java.io.Serializable

@Keep
data class SubscriptionExtra(
    val bizExt: BizExt,
    var token: String? = "",
    var kbPartnerCode: String? = null,
) : Serializable

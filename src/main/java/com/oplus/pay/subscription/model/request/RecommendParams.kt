/*
 * Holds a mutable, nullable token and a required country code, and does no work of its own.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class RecommendParams constructor(
    var token: String?,
    val countryCode: String
) {
    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =null
    }
}

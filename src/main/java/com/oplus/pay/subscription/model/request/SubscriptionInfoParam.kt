/*
 * Holds a nullable process token and a country code, which callers may omit so that the declared
 * default is used instead.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class SubscriptionInfoParam(val processToken: String?,
                            val countryCode:String = "") {
    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =null
    }
}

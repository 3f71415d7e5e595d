/*
 * Serializable holder of a mutable, nullable process token and a country code; its static
 * changeQuickRedirect field stays outside the serialized state.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import java.io.Serializable

@Keep
class SubscribeInfo constructor(
    var processToken: String?, val countryCode: String):Serializable {
    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =null
    }
}

/*
 * Plain holder of app, package, partner, platform, country and currency identifiers, plus a
 * mutable optional token and an optional pre-pay token; unlike the SignedRequest classes, it
 * computes no signature.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class ProcessTokenParam constructor(
    var token: String?,
    val appId: String,
    val appPackage: String,
    val partnerCode: String,
    val platform: String,
    val countryCode: String,
    val currencyCode: String,
    val prePayToken:String?
) {
    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =null
    }
}

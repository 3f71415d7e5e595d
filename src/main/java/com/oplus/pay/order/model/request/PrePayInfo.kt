/*
 * Pairs a prepay token with a country code. PrePayRequest copies only the token, so countryCode
 * never reaches that signed request.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
public class PrePayInfo(
    public val prePayToken: String,
    public val countryCode: String,
) {
    public companion object {
        @JvmField
        public var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

/*
 * Holds the prepay-and-config values that PrePayAndConfRequest copies. Every field defaults to an
 * empty string, and only country is non-nullable.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
public class PrePayAndConfInfo(
    public val prePayToken: String? = "",
    public val partnerCode: String? = "",
    public val country: String = "",
    public val srcCurrency: String? = "",
    public val platform: String? = "",
    public val payPackage: String? = "",
    public val payApkVersion: String? = "",
) {
    public companion object {
        @JvmField
        public var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

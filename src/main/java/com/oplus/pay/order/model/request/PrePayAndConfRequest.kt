/*
 * Builds a signed request from PrePayAndConfInfo. The private no-arg constructor runs init, which
 * sets all seven fields to empty strings. The public constructor then overwrites them with the
 * info values, which may be null, and signs the request.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import signing.SignedRequest

@Keep
public class PrePayAndConfRequest private constructor() : SignedRequest<PrePayAndConfRequest>() {
    public var prePayToken: String?
    public var partnerCode: String?
    public var country: String?
    public var srcCurrency: String?
    public var platform: String?
    public var payPackage: String?
    public var payApkVersion: String?

    init {
        // These properties have no initializers, so init must give each one a value before any
        // constructor body runs.
        prePayToken = ""
        partnerCode = ""
        country = ""
        srcCurrency = ""
        platform = ""
        payPackage = ""
        payApkVersion = ""
    }

    /**
     * Because this constructor delegates to this(), init finishes before these copies replace the
     * empty strings.
     */
    public constructor(prePayAndConfInfo: PrePayAndConfInfo) : this() {
        this.prePayToken = prePayAndConfInfo.prePayToken
        this.partnerCode = prePayAndConfInfo.partnerCode
        this.country = prePayAndConfInfo.country
        this.srcCurrency = prePayAndConfInfo.srcCurrency
        this.platform = prePayAndConfInfo.platform
        this.payPackage = prePayAndConfInfo.payPackage
        this.payApkVersion = prePayAndConfInfo.payApkVersion
        // Signing happens only after all seven fields have been copied.
        sign(this)
    }

    public companion object {
        @JvmField
        public var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

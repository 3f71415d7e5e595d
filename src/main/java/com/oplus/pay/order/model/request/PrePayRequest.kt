/*
 * Sends a signed request that carries only prePayToken from a PrePayInfo. The property initializer
 * runs before init, so sign sees the token already set.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import signing.SignedRequest

@Keep
public class PrePayRequest(
    info: PrePayInfo,
) : SignedRequest<PrePayRequest>() {
    public final val prePayToken: String = info.prePayToken

    init {
        sign(this)
    }

    public companion object {
        @JvmField
        public var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

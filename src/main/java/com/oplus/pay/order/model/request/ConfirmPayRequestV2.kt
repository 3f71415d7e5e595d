/*
 * Signed request built from a ConfirmPayParamV2. Kotlin runs property initializers and init blocks
 * in declaration order, so the three required tokens are copied first, then the init block copies
 * the two nullable channel values and signs. The token setters check the Robust PatchProxy before
 * storing, but construction bypasses them.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import signing.SignedRequest

@Keep
class ConfirmPayRequestV2(param: ConfirmPayParamV2) : SignedRequest<ConfirmPayRequestV2>() {
    /**
     * Takes the param's current value at construction without calling the setter below.
     */
    var processToken: String = param.processToken
        set(value) {
            if (PatchProxy.proxy(
                    arrayOf<Any>(value),
                    this,
                    changeQuickRedirect,
                    false,
                    7569,
                    arrayOf<Class<*>>(
                        String::class.java
                    ),
                    Void.TYPE
                ).isSupported
            ) {
                // A supported proxy result skips the store, leaving the earlier value in place.
                return
            }
            field = value
        }
    var payReqId: String = param.payReqId
        set(value) {
            if (PatchProxy.proxy(
                    arrayOf<Any>(value),
                    this,
                    changeQuickRedirect,
                    false,
                    7570,
                    arrayOf<Class<*>>(
                        String::class.java
                    ),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            field = value
        }
    var authInfo: String = param.authInfo
        set(value) {
            if (PatchProxy.proxy(
                    arrayOf<Any>(value),
                    this,
                    changeQuickRedirect,
                    false,
                    7571,
                    arrayOf<Class<*>>(
                        String::class.java
                    ),
                    Void.TYPE
                ).isSupported
            ) {
                return
            }
            field = value
        }
    var channelTradeToken: String?
    var channelRouteId: String?

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * Must stay below the three token declarations: placed above them, sign(this) would run while
     * those non-null fields are still unassigned.
     */
    init {
        channelTradeToken = param.channelTradeToken
        channelRouteId = param.channelRouteId
        // The only sign call in this class, made once all five fields hold the param's values.
        sign(this)
    }
}

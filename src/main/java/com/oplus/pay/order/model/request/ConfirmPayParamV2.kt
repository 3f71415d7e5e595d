/*
 * Parameter object that ConfirmPayRequestV2 reads during its own construction, with BizExt handed
 * to BaseBizParam. The three required tokens are non-null properties whose setters first ask the
 * Robust PatchProxy whether a patch takes the call. The two channel values are plain nullable
 * properties.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class ConfirmPayParamV2(
    processToken: String,
    payReqId: String,
    authInfo: String,
    channelTradeToken: String?,
    channelRouteId: String?,
    bizExt: BizExt
) : BaseBizParam(bizExt) {
    /**
     * The initializer writes the backing field directly, so construction never goes through this
     * setter; only later assignments consult PatchProxy.
     */
    var processToken: String = processToken
        set(value) {
            if (PatchProxy.proxy(
                    arrayOf<Any>(value),
                    this,
                    changeQuickRedirect,
                    false,
                    7566,
                    arrayOf<Class<*>>(
                        String::class.java
                    ),
                    Void.TYPE
                ).isSupported
            ) {
                // When the proxy result reports the call as supported, the setter returns here and
                // the stored value keeps its previous content.
                return
            }
            field = value
        }
    var payReqId: String = payReqId
        set(value) {
            if (PatchProxy.proxy(
                    arrayOf<Any>(value),
                    this,
                    changeQuickRedirect,
                    false,
                    7567,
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
    var authInfo: String = authInfo
        set(value) {
            if (PatchProxy.proxy(
                    arrayOf<Any>(value),
                    this,
                    changeQuickRedirect,
                    false,
                    7568,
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
    /**
     * Unlike the three tokens above, these two accept null and have no patch check on assignment.
     */
    var channelTradeToken: String? = channelTradeToken
    var channelRouteId: String? = channelRouteId

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

/*
 * Holds the fields of a signed cashier request. fromParam copies each field from a
 * CashierSoltaDexParam, and the init block hands every new instance, including those from
 * fromParam or copy(), to sign.
 */
package com.oplus.pay.trade.model.request

import androidx.annotation.Keep
import annotations.SignedField
import com.oplus.pay.subscription.model.request.TradeOrderInfo
import signing.SignedRequest

@Keep
data class CashierSoltaDexRequest(
    val userToken: String,
    @SignedField
    val tradeOrderInfo: TradeOrderInfo? = null,
    val prePayToken: String? = null,
    val paymentProductCode: String,
    val appSubPackage: String? = null,
    val cashierShowType: String? = null,
    val sdkToApkVersion: String? = null,
    val platform: String? = null
) : SignedRequest<CashierSoltaDexRequest>() {
    companion object {
        fun fromParam(param: CashierSoltaDexParam): CashierSoltaDexRequest {
            return CashierSoltaDexRequest(
                userToken = param.userToken ?: "",
                tradeOrderInfo = param.tradeOrderInfo,
                prePayToken = param.prePayToken,
                paymentProductCode = param.paymentProductCode,
                appSubPackage = param.appSubPackage,
                cashierShowType = param.cashierShowType,
                sdkToApkVersion = param.sdkToApkVersion,
                platform = param.platform
            )
        }
    }

    /**
     * sign runs only after every constructor property is assigned, so it sees the final values;
     * because all fields are vals, any change needs a new instance, which is signed again.
     */
    init {
        sign(this)
    }
}

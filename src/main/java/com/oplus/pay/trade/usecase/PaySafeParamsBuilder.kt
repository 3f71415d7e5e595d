/*
 * Builds PaySafeParams from order info. An empty process token becomes null.
 */
package com.oplus.pay.trade.usecase

import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.request.PaySafeParams

object PaySafeParamsBuilder {

    /**
     * With payType "X" and bindId "7", paymentCode is "X#7". With no bindId, it is just "X".
     */
    fun buildPaySafeParams(info: OrderInfo): PaySafeParams {
        val processToken = if (info.bizExt.processToken.isNullOrEmpty()) null else info.bizExt.processToken
        return PaySafeParams(
            paymentCode = if (info.bizExt.bindId.isNullOrEmpty()) info.payType else "${info.payType}#${info.bizExt.bindId}",
            processToken = processToken
        )
    }

    fun buildPaymentParams(processToken: String?, paymentCode: String): PaySafeParams {
        return PaySafeParams(paymentCode = paymentCode, processToken = processToken)
    }
}

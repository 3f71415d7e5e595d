/*
 * Takes a fingerprint ticket, adds it to the pre-order's validation info, and sends the pay
 * request through the provider's repository.
 */
package com.oplus.pay.order

import android.text.TextUtils
import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.PreOrderParam
import com.oplus.pay.order.model.request.ValidationInfo
import com.oplus.pay.order.model.response.OrderResponseV2

internal class PayFingerprintCallback(
    private val orderInfo: PreOrderParam,
    private val provider: PayCenterProvider
) : (String) -> LiveData<Resource<OrderResponseV2>> {

    override fun invoke(ticket: String): LiveData<Resource<OrderResponseV2>> = provider.run {
        // An empty ticket leaves the validation info unchanged, but the pay request is still sent.
        if (!TextUtils.isEmpty(ticket)) {
            // If there is no validation info, a new one is created with only the fingerprint
            // ticket. Otherwise the ticket is overwritten and the other fields are kept.
            if (orderInfo.validationInfo == null) {
                orderInfo.validationInfo = ValidationInfo(fingerPrintTicket = ticket)
            } else {
                orderInfo.validationInfo?.fingerPrintTicket = ticket
            }
        }
        getRepository().pay(orderInfo)
    }
}

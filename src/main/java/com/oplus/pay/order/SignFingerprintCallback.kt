/*
 * Takes a fingerprint ticket, writes it into the pre-order's existing validation info, and sends
 * the sign request through the provider's repository.
 */
package com.oplus.pay.order

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.PreOrderParam
import com.oplus.pay.order.model.response.OrderResponseV2

internal class SignFingerprintCallback(
    private val orderInfo: PreOrderParam,
    private val provider: PayCenterProvider
) : (String) -> LiveData<Resource<OrderResponseV2>> {
    override fun invoke(ticket: String): LiveData<Resource<OrderResponseV2>> = provider.run {
        // If validationInfo is null, the ticket is dropped and the sign request is still sent.
        orderInfo.validationInfo?.fingerPrintTicket = ticket
        getRepository().sign(orderInfo)
    }
}

/*
 * Takes a fingerprint ticket, stores it on the held order info, and sends the orderV2 request
 * through the provider's repository.
 */
package com.oplus.pay.order

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.response.OrderResponse

internal class PayOrderFingerprintCallback(
    private val orderInfo: OrderInfo,
    private val provider: PayCenterProvider
) : (String) -> LiveData<Resource<OrderResponse>> {
    override fun invoke(ticket: String): LiveData<Resource<OrderResponse>> = provider.run {
        // Sets the ticket even when it is empty, replacing any earlier value on the shared object.
        orderInfo.fingerprintTicket = ticket
        getRepository().orderV2(orderInfo)
    }
}

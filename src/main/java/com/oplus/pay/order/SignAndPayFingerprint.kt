package com.oplus.pay.order

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.SignInfo
import com.oplus.pay.order.model.response.OrderResponse

/**
 * The ticket is written into the shared signInfo itself, so it stays set on that object after this
 * request.
 */
internal class SignAndPayFingerprint(
    private val signInfo: SignInfo,
    private val provider: PayCenterProvider
) : (String) -> LiveData<Resource<OrderResponse>> {
    /**
     * Sets the fingerprint ticket and requests the sign and pay.
     *
     * @param fingerprint fingerprint ticket
     * @return LiveData<Resource<OrderResponse>>
     */
    override fun invoke(fingerprint: String): LiveData<Resource<OrderResponse>> =
        provider.repository.signAndPay(signInfo.also { it.fingerprintTicket = fingerprint })
}

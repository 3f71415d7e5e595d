package com.oplus.pay.order

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.SignInfo
import com.oplus.pay.order.model.response.OrderResponse

/**
 * The captcha is written into the shared signInfo before the request and stays on that object
 * afterwards.
 */
private class SignAndPayCaptcha(
    private val signInfo: SignInfo,
    private val provider: PayCenterProvider
) : (String) -> LiveData<Resource<OrderResponse>> {
    /**
     * Sets the captcha ticket and requests the sign and pay.
     *
     * @param captcha captcha ticket
     * @return LiveData<Resource<OrderResponse>>
     */
    override fun invoke(captcha: String): LiveData<Resource<OrderResponse>> =
        provider.repository.signAndPay(signInfo.also { it.captchaTicket = captcha })
}

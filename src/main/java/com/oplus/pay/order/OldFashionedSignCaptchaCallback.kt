/*
 * Takes a captcha ticket, puts it on the held old-fashioned sign info, and resends the sign
 * request through the provider's repository.
 */
package com.oplus.pay.order

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.OldFashionedSignInfo
import com.oplus.pay.order.model.response.OrderResponse

internal class OldFashionedSignCaptchaCallback(
    private val signInfo: OldFashionedSignInfo,
    private val provider: PayCenterProvider
) : (String) -> LiveData<Resource<OrderResponse>> {
    override fun invoke(captcha: String) =
        provider.run {
            // The shared signInfo object is changed in place, so every holder of it sees the new
            // captcha ticket.
            signInfo.captchaTicket = captcha
            getRepository().oldFashionedSign(signInfo)
        }
}

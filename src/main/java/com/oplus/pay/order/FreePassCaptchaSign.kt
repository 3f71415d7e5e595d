/*
 * Resubmits the free-pass prepare-sign request with a captcha ticket and returns the repository's
 * LiveData for that call.
 */
package com.oplus.pay.order

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.FreePassPrepareSign
import com.oplus.pay.order.model.response.FreePassPrepareSignResponse

internal class FreePassCaptchaSign(
    private val freePassPrepareSign: FreePassPrepareSign,
    private val provider: PayCenterProvider
) :
    (String) -> LiveData<Resource<FreePassPrepareSignResponse>> {
    override fun invoke(captchaTicket: String) = freePassPrepareSign.run {
        // This changes the request object held by this instance, so the ticket stays set on it for
        // any later submission.
        this.captchaTicket = captchaTicket
        provider.repository.freePassPrepareSign(this)
    }
}

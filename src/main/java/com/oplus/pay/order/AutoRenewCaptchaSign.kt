/*
 * Resubmits the auto-renew prepare-sign request with a captcha ticket and returns the repository's
 * LiveData for that call.
 */
package com.oplus.pay.order

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.AutoRenewPrepareSign
import com.oplus.pay.order.model.response.AutoRenewPrepareSignResponse

internal class AutoRenewCaptchaSign(
    private val autoRenewPrepareSign: AutoRenewPrepareSign,
    private val provider: PayCenterProvider
) :
    (String) -> LiveData<Resource<AutoRenewPrepareSignResponse>> {

    override fun invoke(captchTicket: String) = autoRenewPrepareSign.run {
        // This changes the request object held by this instance, so the ticket stays set on it for
        // any later submission.
        this.captchaTicket = captchTicket
        provider.repository.autoRenewPrepareSign(this)
    }
}

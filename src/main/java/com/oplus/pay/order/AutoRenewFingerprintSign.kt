/*
 * Resubmits the auto-renew prepare-sign request with a fingerprint ticket and returns the
 * repository's LiveData for that call.
 */
package com.oplus.pay.order

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.AutoRenewPrepareSign
import com.oplus.pay.order.model.response.AutoRenewPrepareSignResponse

internal class AutoRenewFingerprintSign(
    private val autoRenewPrepareSign: AutoRenewPrepareSign,
    private val provider: PayCenterProvider
) :
    (String) -> LiveData<Resource<AutoRenewPrepareSignResponse>> {
    override fun invoke(fingerprintTicket: String) = autoRenewPrepareSign.run {
        // This writes into the request object held by this instance, so the ticket stays on it for
        // any later submission too.
        this.fingerprintTicket = fingerprintTicket
        provider.repository.autoRenewPrepareSign(this)
    }
}

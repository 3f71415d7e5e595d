/*
 * Resubmits the free-pass prepare-sign request with a fingerprint ticket and returns the
 * repository's LiveData for that call.
 */
package com.oplus.pay.order

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.FreePassPrepareSign
import com.oplus.pay.order.model.response.FreePassPrepareSignResponse

internal class FreePassFingerprintSign(
    private val freePassPrepareSign: FreePassPrepareSign,
    private val provider: PayCenterProvider
) :
    (String) -> LiveData<Resource<FreePassPrepareSignResponse>> {
    override fun invoke(fingerprintTicket: String) = freePassPrepareSign.run {
        // This writes into the request object held by this instance, so the ticket stays on it for
        // any later submission too.
        this.fingerprintTicket = fingerprintTicket
        provider.repository.freePassPrepareSign(this)
    }
}

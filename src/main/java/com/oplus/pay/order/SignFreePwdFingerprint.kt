package com.oplus.pay.order

import androidx.lifecycle.LiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.request.FreePwdSignParam
import com.oplus.pay.order.model.response.FreePwdSignInfo

private class SignFreePwdFingerprint(
    private val freePasswordSign: FreePwdSignParam,
    private val provider: PayCenterProvider
) : (String) -> LiveData<Resource<FreePwdSignInfo>> {
    /**
     * Sets the fingerprint ticket and requests the free password signing.
     *
     * @param fingerprint Fingerprint ticket
     * @return LiveData<Resource<FreePwdSignInfo>>
     */
    override fun invoke(fingerprint: String): LiveData<Resource<FreePwdSignInfo>> {

        // When validationInfo is null the ticket is dropped, and the request is still sent without
        // it.
        freePasswordSign.validationInfo?.fingerPrintTicket = fingerprint

        return provider.repository.signFreePassword(freePasswordSign)
    }
}

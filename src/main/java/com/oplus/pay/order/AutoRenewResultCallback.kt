/*
 * Handles a failed auto-renew prepare-sign by publishing an error on the result mediator. For one
 * error code, it also starts a static safety check through the provider, using the same request.
 */
package com.oplus.pay.order

import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.order.model.request.AutoRenewPrepareSign
import com.oplus.pay.order.model.response.AutoRenewPrepareSignResponse
import com.oplus.pay.safe.CheckSafeHelper

internal class AutoRenewResultCallback(
    private val provider: PayCenterProvider,
    private val autoRenewPrepareSign: AutoRenewPrepareSign
) :
    (MediatorLiveData<Resource<AutoRenewPrepareSignResponse>>, Resource<AutoRenewPrepareSignResponse>) -> Unit {

    override fun invoke(
        result: MediatorLiveData<Resource<AutoRenewPrepareSignResponse>>,
        resource: Resource<AutoRenewPrepareSignResponse>
    ) {
        // An error is published whatever the incoming status is. A null code becomes "-1" and a
        // null message becomes an empty string.
        result.value = Resource.errorWithCode(resource.code ?: "-1", resource.message ?: "")
        // Example: a status of ERROR with code "30006" runs the high-risk reject check, but the
        // same code with any other status does not.
        if (resource.status == Status.ERROR && resource.code == "30006") {
            provider.safeCheckAutoRenewStatic(
                autoRenewPrepareSign,
                CheckSafeHelper.StaticType.ACCOUNT_HIGH_RISK_REJECT_PAY
            )
        }
    }
}

/*
 * Handles a failed free-pass prepare-sign by publishing an error on the result mediator. For one
 * error code, it also starts a static safety check through the provider, using the same request.
 */
package com.oplus.pay.order

import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.order.model.request.FreePassPrepareSign
import com.oplus.pay.order.model.response.FreePassPrepareSignResponse
import com.oplus.pay.safe.CheckSafeHelper

internal class FreePassResultCallback(
    private val provider: PayCenterProvider,
    private val freePassPrepareSign: FreePassPrepareSign
) :
    (MediatorLiveData<Resource<FreePassPrepareSignResponse>>, Resource<FreePassPrepareSignResponse>) -> Unit {

    override fun invoke(
        result: MediatorLiveData<Resource<FreePassPrepareSignResponse>>,
        resource: Resource<FreePassPrepareSignResponse>
    ) {
        // An error is published whatever the incoming status is. A null code becomes "-1" and a
        // null message becomes an empty string.
        result.value = Resource.errorWithCode(resource.code ?: "-1", resource.message ?: "")
        // Example: a status of ERROR with code "30006" runs the high-risk reject check, but the
        // same code with any other status does not.
        if (resource.status == Status.ERROR && resource.code == "30006") {
            provider.safeCheckFreePassStatic(
                freePassPrepareSign,
                CheckSafeHelper.StaticType.ACCOUNT_HIGH_RISK_REJECT_PAY
            )
        }
    }
}

/*
 * Connects a prepare-sign LiveData to a result MediatorLiveData through an AutoRenewResultHandler,
 * which forwards updates and detaches the source once a final status arrives.
 */
package com.oplus.pay.order

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.response.AutoRenewPrepareSignResponse

internal object AutoRenewResultBinder :
    (LiveData<Resource<AutoRenewPrepareSignResponse>>, MediatorLiveData<Resource<AutoRenewPrepareSignResponse>>) -> Unit {
    /**
     * Under MediatorLiveData rules, the source is observed only while the mediator has an active
     * observer.
     */
    override fun invoke(
        order: LiveData<Resource<AutoRenewPrepareSignResponse>>,
        result: MediatorLiveData<Resource<AutoRenewPrepareSignResponse>>
    ) = result.addSource(order, AutoRenewResultHandler(result, order))
}

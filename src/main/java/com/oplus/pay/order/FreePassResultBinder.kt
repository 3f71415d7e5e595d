/*
 * Connects a prepare-sign LiveData to a result MediatorLiveData through a FreePassResultHandler,
 * which forwards updates and detaches the source once a final status arrives.
 */
package com.oplus.pay.order

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.response.FreePassPrepareSignResponse

internal object FreePassResultBinder :
    (LiveData<Resource<FreePassPrepareSignResponse>>, MediatorLiveData<Resource<FreePassPrepareSignResponse>>) -> Unit {
    /**
     * Under MediatorLiveData rules, the source is observed only while the mediator has an active
     * observer.
     */
    override fun invoke(
        order: LiveData<Resource<FreePassPrepareSignResponse>>,
        result: MediatorLiveData<Resource<FreePassPrepareSignResponse>>
    ) = result.addSource(order, FreePassResultHandler(result, order))
}

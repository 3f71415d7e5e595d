package com.oplus.pay.order

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.order.model.response.FreePwdSignInfo

private object SignFreePwdObserver :
    (LiveData<Resource<FreePwdSignInfo>>, MediatorLiveData<Resource<FreePwdSignInfo>>) -> Unit {

    /**
     * Forwards the states of the order into the result.
     *
     * @param order Order
     * @param result Result
     */
    override operator fun invoke(
        order: LiveData<Resource<FreePwdSignInfo>>,
        result: MediatorLiveData<Resource<FreePwdSignInfo>>
    ) {

        val observer = SignFreePwdResult(result, order)

        // The observer removes order on success or error. Updates flow only while result has an
        // active observer.
        result.addSource(order, observer)
    }
}

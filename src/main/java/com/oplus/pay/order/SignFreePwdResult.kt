/*
 * Relays the states of one free-password signing request into a shared MediatorLiveData, detaching
 * the request once it reaches success or error.
 */
package com.oplus.pay.order

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.order.model.response.FreePwdSignInfo

internal class SignFreePwdResult(
    private val result: MediatorLiveData<Resource<FreePwdSignInfo>>,
    private val order: LiveData<Resource<FreePwdSignInfo>>
) : (Resource<FreePwdSignInfo>) -> Unit {
    /**
     * group resource into next step.
     *
     * @param resource Resource<FreePwdSignInfo>
     * @return kotlin.Unit
     */
    override fun invoke(resource: Resource<FreePwdSignInfo>) {
        when (resource.status) {
            Status.SUCCESS -> {
                // The source is removed before setting the value, so no later emission from order
                // reaches result. Setting value must happen on the main thread.
                result.removeSource(order)
                result.value = resource
            }
            Status.ERROR -> {
                result.removeSource(order)
                result.value = resource
            }
            Status.LOADING -> {
                // Loading is re-emitted as a new resource with both other fields null, copying
                // only code from the incoming one.
                result.value = Resource<FreePwdSignInfo>(Status.LOADING, null, null).also { it.code = resource.code }
            }
            else -> {}
        }
    }
}

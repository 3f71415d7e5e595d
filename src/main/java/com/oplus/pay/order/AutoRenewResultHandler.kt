/*
 * Forwards each update from a prepare-sign LiveData into a result mediator and unlinks the source
 * once the call finishes with an error or a success.
 */
package com.oplus.pay.order

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.order.model.response.AutoRenewPrepareSignResponse

internal class AutoRenewResultHandler(
    private val result: MediatorLiveData<Resource<AutoRenewPrepareSignResponse>>,
    private val order: LiveData<Resource<AutoRenewPrepareSignResponse>>
) :
    (Resource<AutoRenewPrepareSignResponse>) -> Unit {

    override fun invoke(prepareSignBack: Resource<AutoRenewPrepareSignResponse>) {
        when (prepareSignBack.status) {
            Status.LOADING -> {
                // A LOADING update is republished as a new Resource that keeps only the code and
                // drops any data or message.
                result.value = Resource(Status.LOADING, null, null).apply {
                    code = prepareSignBack.code
                }
            }
            Status.ERROR, Status.SUCCESS -> {
                // The source is removed before the value is set, so later emissions from order are
                // ignored and this final value stays.
                result.removeSource(order)
                result.value = prepareSignBack
            }
            else -> {
                // do nothing
            }
        }
    }
}

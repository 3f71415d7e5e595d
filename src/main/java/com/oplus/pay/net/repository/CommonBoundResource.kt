/*
 * Turns a LiveData of Resource-wrapped SuccessResponse into a LiveData of Resource holding only
 * the payload. The initializer gets the source from the subclass's createSource and attaches it to
 * a MediatorLiveData. handleResponse maps each emission and updateResult publishes it, and callers
 * observe the result through getLiveData.
 */
package com.oplus.pay.net.repository

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.webcontainer.net.response.SuccessResponse

abstract class CommonBoundResource<ResultType> {

    private val mediator: MediatorLiveData<Resource<ResultType>> = MediatorLiveData()

    abstract fun createSource(): LiveData<Resource<SuccessResponse<ResultType>>>

    /**
     * createSource runs while the base class is being constructed, before any subclass property
     * initializers, so it must not rely on subclass state.
     */
    init {
        val dbSource = createSource()
        val observer: (Resource<SuccessResponse<ResultType>>) -> Unit = { response ->
            handleResponse(response)
        }
        // The mediator observes this source only while the mediator itself has an active observer.
        mediator.addSource(dbSource) {
            observer(it)
        }
    }

    private fun handleResponse(response: Resource<SuccessResponse<ResultType>>) {
        val successResponse = response.data
        when (response.status) {
            Status.LOADING -> {
                updateResult(Resource.loading(successResponse?.data))
            }
            Status.ERROR -> {
                updateResult(Resource.errorWithCode(response.code ?: "-1", response.message ?: "unknown error"))
            }
            // A null body, or success false with no error object, becomes error "-1" with "unknown
            // error"; success null is handled like true.
            Status.SUCCESS -> {
                successResponse?.let {
                    when (it.success) {
                        null -> updateResult(Resource.success(it.data ?:  null))
                        true -> updateResult(Resource.success(it.data))
                        false -> {
                            it.error?.let { data ->
                                updateResult(Resource.errorWithCode(data.code ?: "-1", data.message ?: "unknown error", null))
                            }
                                ?: updateResult(Resource.errorWithCode("-1", "unknown error"))
                        }
                    }
                } ?: updateResult(Resource.errorWithCode("-1", "unknown error"))
            }
            else -> {
            }
        }
    }

    private fun updateResult(resource: Resource<ResultType>) {
        // A resource equal to the current value is not emitted again. On the main thread the value
        // is set at once; elsewhere postValue defers it, and quick successive posts may collapse
        // into the last one.
        if (mediator.value != resource) {
            if (Looper.getMainLooper().thread == Thread.currentThread()) {
                mediator.value = resource
            } else {
                mediator.postValue(resource)
            }
        }
    }

    fun getLiveData(): LiveData<Resource<ResultType>> = mediator

    companion object
}

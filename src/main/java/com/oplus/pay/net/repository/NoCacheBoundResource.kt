package com.oplus.pay.net.repository

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.net.response.ApiEmptyResponse
import com.oplus.pay.net.response.ApiErrorResponse
import com.oplus.pay.net.response.ApiResponse
import com.oplus.pay.net.response.ApiSuccessResponse

/**
 * Runs one network call (no local cache) and gives its outcome as a Resource: loading first, then
 * success with the body (null for an empty answer), or an error with the HTTP code as its code.
 */
abstract class NoCacheBoundResource<ResultType> {

    private val result = MediatorLiveData<Resource<ResultType>>()

    protected abstract fun createCall(): LiveData<ApiResponse<ResultType>>

    /**
     * Like CommonBoundResource, the call is made from this base constructor, so createCall must not
     * depend on subclass properties.
     */
    init {
        setValue(Resource.loading(null))
        val apiResponse = createCall()
        result.addSource(apiResponse) { response ->
            result.removeSource(apiResponse)
            when (response) {
                is ApiSuccessResponse -> setValue(Resource.success(response.body))
                is ApiEmptyResponse -> setValue(Resource.success(null))
                is ApiErrorResponse -> setValue(Resource.errorWithIntCode(response.code, response.errorMessage))
            }
        }
    }

    private fun setValue(value: Resource<ResultType>) {
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            result.value = value
        } else {
            result.postValue(value)
        }
    }

    fun asLiveData(): LiveData<Resource<ResultType>> = result
}

/*
 * Watches the start-registration LiveData and moves the flow on to the next step. On success, it
 * detaches and passes the response, with the stored token, order and biz fields, to
 * PasskeyUseCase.startRegImpl. On error, it detaches and reports an error resource to the
 * callback. Loading states are repackaged as loading results of the final response type, and null
 * emissions are skipped.
 */
package com.oplus.pay.safe.usecase

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.response.FingerResultResponse
import com.oplus.pay.safe.model.response.FingerStartRegResponse

class RegStatusObserver(
    private val liveData: LiveData<Resource<FingerStartRegResponse>>,
    private val puc: PasskeyUseCase,
    private val activity: Activity,
    private val token: String,
    private val orderNo: String,
    private val bizCode: String,
    private val bizId: String?,
    private val callback: ((Resource<FingerResultResponse>) -> Unit)?
) : Observer<Any?> {
    private fun onRegResult(resource: Resource<FingerStartRegResponse>) {
        when (resource?.status) {
            Status.SUCCESS -> {
                liveData.removeObserver(this@RegStatusObserver)
                puc.startRegImpl(
                    resource,
                    activity,
                    token,
                    orderNo,
                    bizCode,
                    bizId,
                    callback
                )
            }

            Status.ERROR -> {
                liveData.removeObserver(this@RegStatusObserver)
                // The code and message are read from liveData.value. When that value is null, the
                // string templates produce the text "null".
                callback?.invoke(
                    Resource.errorWithCode(
                        "${liveData.value?.code}",
                        "${liveData.value?.message}"
                    )
                )
            }

            Status.LOADING -> {
                // The loading result for the final response type carries no data or message, only
                // the code of the start-registration resource.
                val loading = Resource<FingerResultResponse>(Status.LOADING, null, null)
                loading.code = resource.code
                callback?.invoke(loading)
            }

            else -> {}
        }
    }

    /**
     * Called when the registration status changes.
     * 当注册状态改变时调用。
     *
     * @param result The registration result.
     */
    override fun onChanged(result: Any?) {
        @Suppress("UNCHECKED_CAST")
        val resource = result as Resource<FingerStartRegResponse>? ?: return
        onRegResult(resource)
    }
}

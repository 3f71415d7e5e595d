/*
 * Passes a registration result LiveData on to a callback. Loading updates go through while the
 * observer stays attached. The first success or error detaches the observer and is then delivered,
 * so the observer delivers at most one final result. Null emissions are ignored.
 */
package com.oplus.pay.safe.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.response.FingerResultResponse

class RegResultObserver(
    private val liveData: LiveData<Resource<FingerResultResponse>>,
    private val callback: ((Resource<FingerResultResponse>) -> Unit)?
) : Observer<Any?> {
    private fun onRegResult(resource: Resource<FingerResultResponse>) {
        when (resource?.status) {
            Status.SUCCESS, Status.ERROR -> {
                // Removing the observer before the callback runs means the callback gets no later
                // emissions from this LiveData.
                liveData.removeObserver(this@RegResultObserver)
                callback?.invoke(resource)
            }

            Status.LOADING -> {
                callback?.invoke(resource)
            }

            else -> {}
        }
    }

    /**
     * Called when the registration result changes.
     * 当注册结果发生变化时调用。
     *
     * @param result The registration result.
     */
    override fun onChanged(result: Any?) {
        @Suppress("UNCHECKED_CAST")
        val resource = result as Resource<FingerResultResponse>? ?: return
        onRegResult(resource)
    }
}

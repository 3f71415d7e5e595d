/*
 * Waits on one start-auth LiveData and hands the first final result, SUCCESS or ERROR, to the
 * optional callback after detaching itself.
 */
package com.oplus.pay.safe.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.response.FingerStartAuthResponse

/** Hands the start-auth result to the callback once it is final, then stops observing. */
class AuthDataObserver(
    private val liveData: LiveData<Resource<FingerStartAuthResponse>>,
    private val callback: ((Resource<FingerStartAuthResponse>) -> Unit)?
) : Observer<Resource<FingerStartAuthResponse>> {
    override fun onChanged(value: Resource<FingerStartAuthResponse>) {
        // LOADING and other statuses are skipped and leave the observer attached. Removing it
        // before the callback means later values never reach it.
        if (value.status == Status.SUCCESS || value.status == Status.ERROR) {
            liveData.removeObserver(this)
            callback?.invoke(value)
        }
    }
}

/*
 * Maps one real-name status resource into the MediatorLiveData as a nullable Boolean and, once the
 * request settles, detaches the result source so later emissions from it are ignored.
 */
package com.oplus.pay.subscription.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.subscription.model.response.RealNameStatus

class RealNameStatusObserver(
    private val realNameStatus: MediatorLiveData<Boolean?>,
    private val result: LiveData<Resource<RealNameStatus>>
) : (Resource<RealNameStatus?>?) -> Unit {

    override fun invoke(response: Resource<RealNameStatus?>?) {
        when (response?.status) {
            Status.SUCCESS -> {
                // True only when haveRealname equals BizResultType.Y's value, and missing data
                // gives false; a loading or null response leaves both the value and the source
                // untouched.
                realNameStatus.value = response.data?.haveRealname == BizResultType.Y.value
                realNameStatus.removeSource(result)
            }
            Status.ERROR -> {
                realNameStatus.value = null
                realNameStatus.removeSource(result)
            }
            else -> {
                // do nothing
            }
        }
    }
}

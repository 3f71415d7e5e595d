/*
 * Bridges one real-name status query into a Boolean MediatorLiveData. It maps a terminal result to
 * true, false or null, then detaches from the source so later emissions are not forwarded.
 */
package com.oplus.pay.subscription.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.subscription.model.response.RealNameStatus

internal class QueryRealNameStatusCallback(
    private val realNameStatus: MediatorLiveData<Boolean>,
    private val result: LiveData<Resource<RealNameStatus>>
) : (Resource<RealNameStatus?>?) -> Unit {

    override fun invoke(status: Resource<RealNameStatus?>?) {
        // A missing resource is ignored
        if (status == null) return
        when (status.status) {
            Status.LOADING -> {
            }
            Status.SUCCESS -> {
                // True only when haveRealname equals Y; missing data also gives false.
                realNameStatus.value = status.data?.haveRealname == BizResultType.Y.value
                // Removing the source after the first terminal result stops further updates from
                // result reaching realNameStatus.
                realNameStatus.removeSource(result)
            }
            Status.ERROR -> {
                // Null marks a failed query; RealNameStatusCallback takes null as its error case
                // and does nothing.
                realNameStatus.value = null
                realNameStatus.removeSource(result)
            }
        }
    }

}

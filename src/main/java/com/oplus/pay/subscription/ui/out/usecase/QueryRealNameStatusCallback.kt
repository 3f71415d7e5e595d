/*
 * Feeds a real-name query result into a MediatorLiveData. Success sets true only when haveRealname
 * equals the Y value, and error sets null. Either way the source is removed, so the mediator stops
 * observing after the first final result.
 */
package com.oplus.pay.subscription.ui.out.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.subscription.model.response.RealNameStatus

class QueryRealNameStatusCallback(
    private val realNameStatus: MediatorLiveData<Boolean?>,
    private val result: LiveData<Resource<RealNameStatus>>
) : Function1<Resource<RealNameStatus>?, Unit> {
    override fun invoke(queryRealNameStatusResource: Resource<RealNameStatus>?) {
        // Null and in-progress statuses leave the source attached, so a later final result is
        // still handled.
        if (queryRealNameStatusResource == null) return
        when (queryRealNameStatusResource.status) {
            Status.SUCCESS -> {
                realNameStatus.value =
                    queryRealNameStatusResource.data?.haveRealname == BizResultType.Y.value
                realNameStatus.removeSource(result)
            }
            Status.ERROR -> {
                // Null marks a failed query rather than a known "no real name".
                realNameStatus.value = null
                realNameStatus.removeSource(result)
            }
            else -> {
            }
        }
    }
}

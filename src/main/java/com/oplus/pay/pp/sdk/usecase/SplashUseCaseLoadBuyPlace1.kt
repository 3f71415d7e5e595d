/*
 * Turns a marketing-info response into combine-order info and publishes it in a mediator held in a
 * Ref, detaching the source after the first SUCCESS or ERROR; other statuses are ignored.
 */
package com.oplus.pay.pp.sdk.usecase

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.marketing.model.response.MarketingInfo
import kotlin.jvm.internal.Ref

/**
 * @ Description: CombineOrderInfo响应监听
 */
class SplashUseCaseLoadBuyPlace1(
    private val combineOrderInfo: Ref.ObjectRef<MediatorLiveData<Resource<CombineOrderInfo>>>,
    private val result: LiveData<Resource<MarketingInfo>>,
    private val useCase: SplashUseCase
) : (Resource<MarketingInfo>)->Unit {
    override fun invoke(resource: Resource<MarketingInfo>) {
        when (resource.status) {
            Status.SUCCESS -> {
                // SplashUseCase derives the combine-order info from the full marketing resource,
                // and the result is always wrapped as success.
                combineOrderInfo.element.setValue(Resource.success(useCase.getCombineOrderInfo(resource)))
                combineOrderInfo.element.removeSource(result)
            }
            Status.ERROR -> {
                // Errors carry an empty message, so the original error code and text are not
                // passed on.
                combineOrderInfo.element.setValue(Resource.error(""))
                combineOrderInfo.element.removeSource(result)
            }
            else -> Unit
        }
    }
}

/*
 * Sends analytics events for the recommended pay-type screen and forwards two queries to
 * PayTypeListViewUseCase. Each trace method builds its event with SubscriptionEventParams and
 * uploads it at once through AutoTrace.get(). The query methods return the use case's LiveData
 * unchanged. The class holds no state, so its methods can be called in any order.
 */
package com.oplus.pay.subscription.viewmodel

import app.analytics.SubscriptionEventParams
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.Resource
import com.oplus.pay.marketing.model.request.MarketingMessageParam
import com.oplus.pay.marketing.model.response.PayTypeMarketingResponse
import com.oplus.pay.subscription.model.request.PayTypesParam
import com.oplus.pay.subscription.model.response.PayTypesInfo
import com.oplus.pay.subscription.usecase.PayTypeListViewUseCase
import com.platform.usercenter.trace.rumtime.AutoTrace

open class PayTypeTrackViewModel : ViewModel() {

    fun trackRecommendList(token: String, recommendList: String) {
        AutoTrace.get().upload(
            SubscriptionEventParams.showAllRecommendPaytypePage(
                token,
                recommendList
            )
        )
    }

    /**
     * Makes the same use-case call as PayTypeListViewModel.getMarketingMessage, so both screens
     * receive the same PayTypeMarketingResponse type.
     */
    fun queryMarketingText(params: MarketingMessageParam): LiveData<Resource<PayTypeMarketingResponse>> =
        PayTypeListViewUseCase.getMarketingMessage(params)

    fun queryPayTypes(payTypes: PayTypesParam): LiveData<Resource<PayTypesInfo>> =
        PayTypeListViewUseCase.getPayTypes(payTypes)

    fun trackPayTypeFrontName(payType: String, frontName: String) {
        AutoTrace.get().upload(
            SubscriptionEventParams.checkRecommendPaytype(
                payType,
                frontName
            )
        )
    }
}

/*
 * ARouter provider contract for the channel layer as a whole: it starts payment, replenishes order
 * data before paying, looks up the per-channel IChannelProvider, and fetches pay-type and fast-pay
 * recommendation data. Results that arrive asynchronously are exposed as LiveData of Resource.
 */
package com.oplus.pay.channel.provider

import android.app.Activity
import androidx.lifecycle.LiveData
import com.alibaba.android.arouter.facade.template.IProvider
import com.oplus.pay.basic.Resource
import com.oplus.pay.channel.model.request.FastPayRecommendationParam
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.channel.model.request.V2PayTypesAggregateParam
import com.oplus.pay.channel.model.response.FastPayRecommendationResponse
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.channel.model.response.V2PayTypesAggregate
import com.oplus.pay.order.model.request.OrderInfo

interface IChannelManagerProvider : IProvider {
    /**
     * Returns nothing, unlike IChannelProvider.pay, so this call itself reports no outcome.
     */
    fun pay(activity: Activity, params: OpenChannelParams)

    fun replenishAndPay(activity: Activity, info: OrderInfo): LiveData<Resource<String>>

    /**
     * The result is nullable, so callers must handle getting no IChannelProvider back.
     */
    fun getChannelProvider(
        paymentCode: String,
        paymentType: String,
        channelCode: String,
        channelPaymentScene: String,
    ): IChannelProvider?

    fun fetchV2PayTypes(request: V2PayTypesAggregateParam): LiveData<Resource<V2PayTypesAggregate>>

    fun fetchFastPayRecommendation(request: FastPayRecommendationParam,): LiveData<Resource<FastPayRecommendationResponse>>

    fun isChannelAvailable(productCodeList: Map<String, String>, channelInfo: V2Channel): Boolean
}

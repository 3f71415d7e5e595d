/*
 * Holds subscribed goods screen state. loadSubscribeGoods returns SubscriptionUseCase's query
 * LiveData unchanged, and unsignAutoRenew only forwards the token to trackTokenClick.
 */
package com.oplus.pay.subscription.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.model.request.SubscribeInfo
import com.oplus.pay.subscription.model.response.SubscribeGoodsResponse
import com.oplus.pay.subscription.usecase.SubscriptionUseCase

class SubscribeGoodsViewModel : ViewModel() {

    /**
     * Starts as false rather than null. The Boolean type is inferred from that value.
     */
    val unsignStatus = MutableLiveData(false)

    fun loadSubscribeGoods(params: SubscribeInfo): LiveData<Resource<SubscribeGoodsResponse>> {
        return SubscriptionUseCase.querySubscribeGoods(params)
    }

    fun unsignAutoRenew(token: String) {
        SubscriptionUseCase.trackTokenClick(token)
    }
}

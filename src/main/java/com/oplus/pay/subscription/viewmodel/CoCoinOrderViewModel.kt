/*
 * Holds order detail screen state and delegates to CoCoinOrderDetailUseCase. loadCoCoinOrderDetail
 * returns that use case's LiveData of Resource directly. submitOrder passes its seven strings to
 * trackOrderItemView in the same order and returns nothing. The three extras start as null and
 * only callers set them.
 */
package com.oplus.pay.subscription.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.MenuExtra
import com.oplus.pay.subscription.RechargeInfoExtra
import com.oplus.pay.subscription.model.CoCoinOrderDetailParam
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.model.response.CoCoinOrderDetailResponse
import com.oplus.pay.subscription.usecase.CoCoinOrderDetailUseCase

class CoCoinOrderViewModel : ViewModel() {
    val subscriptionExtra = MutableLiveData<SubscriptionExtra>(null)
    val menuExtra = MutableLiveData<MenuExtra>(null)
    val rechargeInfoExtra = MutableLiveData<RechargeInfoExtra>(null)

    fun loadCoCoinOrderDetail(params: CoCoinOrderDetailParam): LiveData<Resource<CoCoinOrderDetailResponse>> {
        return CoCoinOrderDetailUseCase.getCoCoinOrderDetail(params)
    }

    fun submitOrder(
        ssoid: String,
        reqpkg: String,
        token: String,
        tradeType: String,
        order: String,
        kebiRecord: String,
        partnerId: String
    ) {
        // All seven arguments are Strings, so a swapped pair would still compile. Keep this order
        // matched to trackOrderItemView's parameters.
        CoCoinOrderDetailUseCase.trackOrderItemView(ssoid, reqpkg, token, tradeType, order, kebiRecord, partnerId)
    }
}

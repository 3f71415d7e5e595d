/*
 * Keeps CoCoin detail screen state and routes each action to CoCoinUseCase. Parsing recharge info,
 * starting a recharge and fetching details return the use case's result unchanged. cancelAutoRenew
 * and queryOrderStatus only forward reqpkg and token and return nothing. No method writes the
 * LiveData fields, so callers set them.
 */
package com.oplus.pay.subscription.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import account.CoCoinDetailParam
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.model.ReChargeResponse
import com.oplus.pay.subscription.model.SubscriptionExtra
import com.oplus.pay.subscription.model.response.CoCoinDetailResponse
import com.oplus.pay.subscription.usecase.CoCoinUseCase

class CoCoinDetailViewModel : ViewModel() {

    /**
     * The pair starts as null, and either part may also be null once it is set.
     */
    val payResult = MutableLiveData<Pair<Boolean?, String?>>(null)

    val subscriptionExtra = MutableLiveData<SubscriptionExtra>(null)

    fun recharge(rechargeInfo: String?): ReChargeResponse? {
        return CoCoinUseCase.parseRechargeResponse(rechargeInfo)
    }

    fun isPayAvailable(
        activity: Activity,
        countryCode: String,
        currencyCode: String,
        partnerId: String,
        token: String,
        productPrice: Double = 0.01
    ): Boolean {
        // If productPrice is omitted, 0.01 is passed on. The Boolean from startRecharge is
        // returned as is.
        return CoCoinUseCase.startRecharge(activity, countryCode, currencyCode, partnerId, token, productPrice)
    }

    val lastToken = MutableLiveData<String>(null)
    val loading = MutableLiveData<Boolean>(null)
    val completed = MutableLiveData<Boolean>(null)

    fun loadCoCoinDetail(params: CoCoinDetailParam): LiveData<Resource<CoCoinDetailResponse>> {
        return CoCoinUseCase.fetchCoCoinDetail(params)
    }

    fun cancelAutoRenew(reqpkg: String, token: String) {
        CoCoinUseCase.trackKebiDetailPage(reqpkg, token)
    }

    fun queryOrderStatus(reqPkg: String, token: String) {
        CoCoinUseCase.trackKebiDetailRefund(reqPkg, token)
    }
}

/*
 * Gives the bill-detail screen two calls with no state of their own: one uploads a
 * merchant-contact click event through AutoTrace, and the other returns the bill detail from
 * BillDetailUseCase as LiveData wrapped in Resource.
 */
package com.oplus.pay.subscription.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import app.analytics.PayEventParams
import com.oplus.pay.basic.Resource
import com.oplus.pay.subscription.model.response.BillDetailResponse
import com.oplus.pay.subscription.usecase.BillDetailUseCase
import com.platform.usercenter.trace.rumtime.AutoTrace

internal class BillDetailViewModel : ViewModel() {

    fun uploadMerchantContactClick(ssoid: String, reqpkg: String, token: String, order: String) {
        AutoTrace.get().upload(PayEventParams.merchantContactClick(ssoid, reqpkg, token, order))
    }

    /**
     * token and isTrial may be null and are passed on unchanged.
     */
    fun getBillDetail(processToken: String, token: String?, isTrial: String?): LiveData<Resource<BillDetailResponse>> {
        return BillDetailUseCase.getBillDetail(processToken, token, isTrial)
    }
}

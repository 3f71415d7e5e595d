/*
 * Stores a start-setting resource, null included, in the observer's view model. It logs like
 * InitStartPaymentPassAuthDataFunc but calls no further callback.
 */
package com.oplus.pay.safe.observer

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.PassStartSettingResponse

/**
 * 接收授权信息更新
 */
class StartPaymentPassAuthUpdateFunc(
    private val observer: PaymentPassObserver
): (Resource<PassStartSettingResponse>?) -> Unit {
    override fun invoke(resourceData: Resource<PassStartSettingResponse>?) {
        PayLogUtil.logInfoWithTag("PaymentPassObserver", "updateStartAuthPaymentPassFunc")
        // This is skipped when viewModel() or startSettingData is null.
        observer.viewModel()?.startSettingData?.value = resourceData
    }
}

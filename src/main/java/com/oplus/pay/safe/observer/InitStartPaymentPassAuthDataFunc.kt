/*
 * Passes a start-setting result first to an optional callback, then into the observer's view model
 * startSettingData, with null passed along as well.
 */
package com.oplus.pay.safe.observer

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.safe.model.response.PassStartSettingResponse

class InitStartPaymentPassAuthDataFunc(
    private val updateStartAuthPaymentPassFunc: ((Resource<PassStartSettingResponse>?) -> Unit)?,
    private val observer: PaymentPassObserver,
) : (Resource<PassStartSettingResponse>?) -> Unit {
    override fun invoke(resourceData: Resource<PassStartSettingResponse>?) {
        PayLogUtil.logInfoWithTag("PaymentPassObserver", "updateStartAuthPaymentPassFunc")
        updateStartAuthPaymentPassFunc?.invoke(resourceData)
        // This step is skipped when viewModel() or startSettingData is null, and it always runs
        // after the callback.
        observer.viewModel()?.startSettingData?.value = resourceData
    }
}

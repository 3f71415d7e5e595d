/*
 * Filters a start-setting result by status before handing it to an optional callback. Success
 * passes the resource through, and error is reported as null. Any other status, including a null
 * resource, is ignored.
 */
package com.oplus.pay.safe.observer

import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.safe.model.response.PassStartSettingResponse

class InitStartPaymentPassAuthImplFunc(
    private val updateStartAuthPaymentPassFunc: ((Resource<PassStartSettingResponse>?) -> Unit)?,
) : (Resource<PassStartSettingResponse>?) -> Unit {
    override fun invoke(resourceData: Resource<PassStartSettingResponse>?) {
        when (resourceData?.status) {
            Status.SUCCESS -> {
                PayLogUtil.logInfoWithTag("PaymentPassObserver", "startPaymentPassAuth#SUCCESS")
                updateStartAuthPaymentPassFunc?.invoke(resourceData)
            }

            Status.ERROR -> {
                PayLogUtil.logInfoWithTag("PaymentPassObserver", "startPaymentPassAuth#ERROR")
                // The callback gets null instead of the error resource, so the error details are
                // not passed on.
                updateStartAuthPaymentPassFunc?.invoke(null)
            }

            else -> {

            }
        }
    }
}

/*
 * Reports a cloud-config initialisation failure as a trace event, tagged with the payment's
 * source, partner order, partner id and country code; any null field is sent as an empty string.
 */
package com.oplus.pay.pp.sdk.usecase

import com.oplus.pay.pp.sdk.model.PayParameters
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.SplashTraceEvents

/**
 * @ Description:  初始化接口请求额支持回调监听
 */
class SplashUseCaseInitBizConfig1(
    private val payParameters: PayParameters
) : (String)->Unit {
    override fun invoke(errorMsg: String) {
        AutoTrace.get().upload(
            SplashTraceEvents.buildCloudConfigInitErrorEvent(
                payParameters.mSource ?: "",
                payParameters.mPartnerOrder ?: "",
                payParameters.mPartnerId ?: "",
                payParameters.mCountryCode ?: "",
                errorMsg
            )
        )
    }
}

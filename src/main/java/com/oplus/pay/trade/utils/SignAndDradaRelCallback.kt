/*
 * Uploads only the child-account signature check analytics event for the sign-and-pay flow, with
 * no monitoring record.
 */
package com.oplus.pay.trade.utils

import com.oplus.pay.trade.model.PayRequest
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.TradeTrackEvents

/**
 * 仅上传子账户验签结果
 */
internal class SignAndDradaRelCallback(
    private val payHelper: PayHelper
) : ((PayRequest, String?, String?, String?) -> Unit)
{
    /**
     * Nulls in code, message and subErrorMsg become the text "null" through toString, and a null
     * processToken becomes an empty string. The pay type is read from payHelper.getPaymentCodeOf()
     * when the callback runs, not taken from a constructor argument. This is the only place where
     * this event differs from the one GoDradaRelCallback builds.
     */
    override fun invoke(request: PayRequest, code: String?, message: String?, subErrorMsg: String?) {
        // 埋点：子账户验签结果
        AutoTrace.get().upload(
            TradeTrackEvents.buildChildAccountValidateResultParams(
                subErrorMsg.toString(),
                code.toString(),
                message.toString(),
                request.mPartnerId,
                request.mPartnerOrder,
                request.processToken ?: "",
                request.mSource,
                payHelper.getScreenType(),
                payHelper.getPaymentCodeOf(),
                "pay",
                request.mCurrencyCode,
                request.mAmount.toString(),
                request.mPackageName,
                request.mProductName,
                request.mAppVersion
            )
        )
    }
}

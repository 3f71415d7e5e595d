/*
 * Handles the validation result before a sign-and-pay flow: uploads a child-account validation
 * trace event, reports the order-creation result, then continues signing with the returned data or
 * cancels. With no OrderInfo available, every report field comes from the activity's pay request.
 * Non-empty data is the only success signal.
 */
package com.oplus.pay.trade.ui

import com.oplus.pay.biz.OrderType
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.subscription.ResultCallback
import com.oplus.pay.trade.usecase.TradeTrackReporter
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.TradeTrackEvents

/**
 * 签约校验结果回调：上报埋点后，有数据则继续签约支付，否则结束
 */
class SignAndPayResultCallback(
    private val activity: DirectPayActivity,
    private val orderType: OrderType
) : ResultCallback {
    override fun onResult(errorCode: String, errorMessage: String, data: String, extras: String?) {
        AutoTrace.get().upload(
            TradeTrackEvents.buildChildAccountValidateResultParams(
                result = data.orEmpty(),
                code = errorCode.orEmpty(),
                msg = errorMessage.orEmpty(),
                partnerId = activity.getPayRequest().mPartnerId,
                order = activity.getPayRequest().mPartnerOrder,
                token = activity.getPayRequest().processToken.orEmpty(),
                source = activity.getPayRequest().mSource,
                screenType = activity.getScreenType(),
                payType = activity.getPayRequest().mAutoOrderChannel,
                scene = "directPay",
                currencyCode = activity.getPayRequest().mCurrencyCode,
                amount = activity.getPayRequest().mAmount.toString(),
                packageName = activity.getPayRequest().mPackageName,
                productName = activity.getPayRequest().mProductName,
                appVersion = activity.getPayRequest().mAppVersion
            )
        )
        // The request is fetched once for the report; the trace and the continuation call read it
        // again through the activity.
        val payRequest = activity.getPayRequest()
        // type is fixed at 1 and autoRenew comes from the request's isAutoRenew; empty data yields
        // ERROR and an "errorCode - errorMessage" text.
        TradeTrackReporter.reportTradeCreatePayOrderResult(
            order = payRequest.mPartnerOrder,
            token = payRequest.processToken.orEmpty(),
            prePayToken = payRequest.prePayToken.orEmpty(),
            bizNode = BizNode.TRANSACTION_CONFIRMATION.value,
            bizCode = TransactionConfirmationStatusCodes.CODE_02_004_0008.statusCode,
            bizResult = if (data.isNullOrEmpty()) BizResult.ERROR.value else BizResult.SUCCESS.value,
            type = 1,
            autoRenew = payRequest.isAutoRenew(),
            payType = payRequest.mAutoOrderChannel,
            bizErrorMsg = if (data.isNullOrEmpty()) "$errorCode - $errorMessage" else ""
        )
        if (!data.isNullOrEmpty()) {
            // The activity fills two parameter positions, followed by the process token and the
            // data payload.
            DirectPayActivity.signAndPayOf(
                activity, orderType, activity,
                activity.getPayRequest().processToken, data
            )
        } else {
            // Empty data ends the activity with CODE_CANCELED, regardless of errorCode.
            activity.finishWithOutcome(OutcomesCode.CODE_CANCELED)
        }
    }
}

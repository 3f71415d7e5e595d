package com.oplus.pay.trade.ui

import com.oplus.pay.biz.OrderType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.subscription.ResultCallback
import com.oplus.pay.trade.usecase.DradaRelReporter
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.PayTrackingEvents2

/**
 * 签约校验结果回调：上报埋点后，有数据则继续签约支付，否则结束
 */
class SignAndPayResultCallback(
    private val activity: DirectPayActivity,
    private val orderType: OrderType
) : ResultCallback {
    /**
     * Only non-empty data continues to sign-and-pay; null or "" ends the flow whatever errorCode
     * says.
     */
    override fun onResult(errorCode: String?, errorMessage: String?, data: String?, extras: String?) {
        AutoTrace.get().upload(
            PayTrackingEvents2.buildChildAccountValidateResultParams(
                data = data.orEmpty(),
                result = errorCode.orEmpty(),
                errMsg = errorMessage.orEmpty(),
                partnerCode = activity.getPayRequest().mPartnerId,
                partnerOrder = activity.getPayRequest().mPartnerOrder,
                processToken = activity.getPayRequest().processToken.orEmpty(),
                orderModel = activity.getPayRequest().mSource,
                screenType = activity.getScreenType(),
                paySource = activity.getPayRequest().mAutoOrderChannel,
                payPage = "directPay",
                currencyCode = activity.getPayRequest().mCurrencyCode,
                totalPrice = activity.getPayRequest().mAmount.toString(),
                productPackage = activity.getPayRequest().mPackageName,
                productName = activity.getPayRequest().mProductName,
                appVersion = activity.getPayRequest().mAppVersion
            )
        )
        // The trace here is built from the pay request, not from order info. payType is always 1,
        // and isOtherContract follows isAutoRenew().
        val payRequest = activity.getPayRequest()
        // Reported before branching, so both outcomes are traced. On failure errorMsg reads like
        // "E1 - timeout", and nulls print as "null".
        DradaRelReporter.reportPayTypeResult(
            orderId = payRequest.mPartnerOrder,
            processToken = payRequest.processToken,
            prePayToken = payRequest.prePayToken,
            node = BizNode.TRANSACTION_CONFIRMATION.value,
            nodeCode = TransactionConfirmationStatusCodes.CODE_02_004_0008.statusCode,
            result = if (data.isNullOrEmpty()) BizResult.ERROR.value else BizResult.SUCCESS.value,
            payType = 1,
            isOtherContract = payRequest.isAutoRenew(),
            payChannel = payRequest.mAutoOrderChannel,
            errorMsg = if (data.isNullOrEmpty()) "$errorCode - $errorMessage" else ""
        )
        // The current processToken is read again from the activity when continuing.
        if (!data.isNullOrEmpty()) {
            DirectPayActivity.signAndPayOf(
                activity, orderType, activity,
                activity.getPayRequest().processToken, data
            )
        } else {
            // A missing result ends the payment without a retry.
            activity.finishWithOutcome()
        }
    }
}

/*
 * Handles the validation result before a direct payment: uploads a child-account validation trace
 * event, reports the order-creation result, then either continues to payment or cancels. A
 * non-empty data string is the only success signal and becomes the payload for
 * DirectPayActivity.goPayOf. Trace fields come from the activity's current pay request; report
 * fields come from the OrderInfo given at construction.
 */
package com.oplus.pay.trade.ui

import com.oplus.pay.biz.OrderType
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.subscription.ResultCallback
import com.oplus.pay.trade.usecase.TradeTrackReporter
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.TradeTrackEvents

/**
 * 校验结果回调：上报埋点后，有数据则继续支付，否则结束
 */
class GoPayResultCallback(
    val activity: DirectPayActivity,
    private val orderInfo: OrderInfo,
    private val orderType: OrderType,
) : ResultCallback {
    override fun onResult(errorCode: String, errorMessage: String, data: String, extras: String?) {
        // The trace event is sent before any branching, so it fires on both success and failure;
        // scene is always directPay.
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
        // autoRenew is true for any contract type other than PAYMENT or RECHARGE. Empty data gives
        // ERROR and joins code and message, e.g. code E1 and message timeout give "E1 - timeout";
        // otherwise the message is empty.
        TradeTrackReporter.reportTradeCreatePayOrderResult(
            order = orderInfo.bizExt.partnerOrder,
            token = orderInfo.bizExt.processToken,
            prePayToken = orderInfo.bizExt.prePayToken.orEmpty(),
            bizNode = BizNode.TRANSACTION_CONFIRMATION.value,
            bizCode = TransactionConfirmationStatusCodes.CODE_02_004_0008.statusCode,
            bizResult = if (data.isNullOrEmpty()) BizResult.ERROR.value else BizResult.SUCCESS.value,
            type = orderInfo.type,
            autoRenew = (orderInfo.bizExt.contractType != OrderType.PAYMENT &&
                    orderInfo.bizExt.contractType != OrderType.RECHARGE),
            payType = orderInfo.payType,
            bizErrorMsg = if (data.isNullOrEmpty()) "$errorCode - $errorMessage" else ""
        )
        if (!data.isNullOrEmpty()) {
            // Only non-empty data continues; it goes to goPayOf with the request's process token.
            DirectPayActivity.goPayOf(
                activity, orderType,
                activity.getPayRequest().processToken, data
            )
        } else {
            // An empty result ends with CODE_CANCELED whatever errorCode says.
            activity.finishWithOutcome(OutcomesCode.CODE_CANCELED)
        }
    }
}

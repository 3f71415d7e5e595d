/*
 * Reports the result of a child-account signature check in two ways. One is an analytics event
 * built from the incoming pay request. The other is a transaction-confirmation monitoring record
 * built from the order info and pay type given at construction.
 */
package com.oplus.pay.trade.utils

import com.oplus.pay.biz.OrderType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.usecase.TradeTrackReporter
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.TradeTrackEvents

/**
 * 上传子账户验签结果及交易确认结果
 */
internal class GoDradaRelCallback(
    private val payHelper: PayHelper,
    private val payTypeArg: String,
    private val orderInfo: OrderInfo
) : ((PayRequest, String?, String?, String?) -> Unit)
{
    /**
     * Nullable code, message and subErrorMsg pass through toString, so a null arrives in the event
     * as the text "null", and a null processToken becomes an empty string. The monitoring record
     * uses status 02_004_0008 and counts any contract type other than PAYMENT or RECHARGE as
     * auto-renew. It fills bizErrorMsg as "code - message" only when subErrorMsg is null or empty,
     * and leaves it empty otherwise.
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
                payTypeArg,
                "pay",
                request.mCurrencyCode,
                request.mAmount.toString(),
                request.mPackageName,
                request.mProductName,
                request.mAppVersion
            )
        )

        // 埋点：交易确认结果
        TradeTrackReporter.reportChildAccountValidate(
            order = orderInfo.bizExt.partnerOrder,
            token = orderInfo.bizExt.processToken,
            prePayToken = orderInfo.bizExt.prePayToken ?: "",
            bizNode = BizNode.TRANSACTION_CONFIRMATION.value,
            bizCode = TransactionConfirmationStatusCodes.CODE_02_004_0008.statusCode,
            bizResult = if (subErrorMsg.isNullOrEmpty()) BizResult.ERROR.value else BizResult.SUCCESS.value,
            type = orderInfo.type,
            autoRenew = (orderInfo.bizExt.contractType != OrderType.PAYMENT && orderInfo.bizExt.contractType != OrderType.RECHARGE),
            payType = orderInfo.payType,
            bizErrorMsg = if (subErrorMsg.isNullOrEmpty()) "$code - $message" else ""
        )
    }
}

/*
 * Builds the query parameters for a payment result from a PayRequest, then queries the pre-pay
 * result and turns it into a success or error Resource. The OutcomesParam made by
 * buildOutcomesParam is what queryPrePayResult expects, and the BizExt inside it supplies the
 * order and token fields used when a warning is reported. A result that is not OK, or a failed
 * query, emits an error and, when bizExt is present, reports a WARN result with its own status
 * code. Payment-result observers are simply passed on to ObserverUseCase.
 */
package com.oplus.pay.trade.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import observer.PayResultObserver
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionResultStatusCodes
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.usecase.DirectPayUseCase
import com.oplus.pay.trade.usecase.ObserverUseCase
import json.GsonHolder

/**
 * 推送场景下查询支付结果VM
 */
class QueryPayResultByPushViewModel : ViewModel() {
    companion object {
        /**
         * This is the tag for both log lines written in queryPrePayResult.
         */
        private const val TAG = "QueryPayResultByPushViewModel"
    }

    /**
     * 根据支付请求构建结果查询参数
     */
    fun buildOutcomesParam(
        payType: String,
        payOrder: String,
        payRequest: PayRequest?,
        screenType: String,
        payScreenTypePre: String?,
    ): OutcomesParam? {
        // Missing request fields become "", except product name, pay id, attach and appPackage,
        // which stay null. payScreenTypePre falls back to "0", and isLogin is "1" only when mToken
        // is not empty. For example, a null payRequest gives all-empty strings and isLogin "0".
        val bizExt = BizExt(
            payRequest?.mCountryCode ?: "",
            payRequest?.mPartnerId ?: "",
            payRequest?.mPartnerOrder ?: "",
            screenType,
            payRequest?.processToken ?: "",
            payRequest?.mSource ?: "",
            payScreenTypePre ?: "0",
            payRequest?.mProductName,
            contractType = OrderType.PAYMENT,
            prePayToken = payRequest?.prePayToken ?: "",
            currency = payRequest?.mCurrencyCode ?: "",
            appPackage = payRequest?.mPackageName,
            isFastPay = false,
            defaultPayType = "unknown",
            isLogin = if (TextUtils.isEmpty(payRequest?.mToken)) "0" else "1",
            pkgNameByBusiness = payRequest?.mPackageName ?: "",
            mPayId = payRequest?.mPayId,
            appSubPackage = payRequest?.mAttach,
            contractCode = "",
            bindId = "",
            schemePackageName = payRequest?.schemePackageName ?: "",
        )
        // The package name is passed again on its own, as "" when it is missing.
        return DirectPayUseCase.buildOutcomesParam(
            payType,
            payOrder,
            bizExt,
            payRequest?.mPackageName ?: ""
        )
    }

    /**
     * 查询预下单支付结果，订单状态异常或查询失败时上报
     */
    fun queryPrePayResult(
        outcomesParam: OutcomesParam?,
        payType: String,
        payOrder: String,
    ): LiveData<Resource<String>> {
        // A new mediator is made on each call so the use-case result can be mapped before callers
        // see it. The source is only observed while the returned LiveData has active observers.
        val payResult = MediatorLiveData<Resource<String>>()
        // outcomesParam is passed on even when it is null.
        val prePaySource = DirectPayUseCase.queryPrePayOutcomes(outcomesParam)
        payResult.addSource(prePaySource) {
            // Statuses other than SUCCESS and ERROR emit nothing, so payResult stays unset until
            // the query finishes.
            when (it.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "orderStatus:${it.data?.status}"
                    )
                    // Only an exact "OK" counts, and null data gives false.
                    val status = it.data?.status == "OK"
                    // Either field being "OK" is enough. For example, status "WAIT" with
                    // goodsSignStatus "OK" still counts as success.
                    if (status || (it.data?.goodsDetail?.goodsSignStatus == "OK")) {
                        payResult.value = Resource.success()
                    } else {
                        // Uses an empty code, unlike the ERROR branch, which passes on the query's
                        // own code.
                        payResult.value = Resource.errorWithCode("", "order status not ok")
                        // The report is only sent when both the param and its bizExt are non-null.
                        // The error above is emitted either way.
                        outcomesParam?.bizExt?.let { bizExt ->
                            OutcomesHelper.reportPayResult(
                                order = bizExt.partnerOrder,
                                prePayToken = bizExt.prePayToken ?: "",
                                processToken = bizExt.processToken,
                                payType = payType,
                                outputResult = GsonHolder.toJson(
                                    mutableMapOf<String, String>().apply {
                                            // outputResult is a JSON object with channelId and
                                            // payOrder.
                                            put("channelId", payType)
                                            put("payOrder", payOrder)
                                        }
                                ),
                                bizNode = BizNode.TRANSACTION_RESULT.value,
                                type = bizExt.contractType,
                                bizResult = BizResult.WARN.value,
                                bizCode = TransactionResultStatusCodes.CODE_05_000_0002.statusCode,
                                bizErrorMsg = "order status not ok"
                            )
                        }
                    }
                }
                Status.ERROR -> {
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "orderStatus#ERROR:${it.message} ${it.code}"
                    )
                    // Both values are converted with toString, so a null code or message turns
                    // into the text "null".
                    payResult.value = Resource.errorWithCode(it.code.toString(), it.message.toString())
                    // Same report as the not-OK case, but with code 0001 and the message built as
                    // "code-message".
                    outcomesParam?.bizExt?.let { bizExt ->
                        OutcomesHelper.reportPayResult(
                            order = bizExt.partnerOrder,
                            prePayToken = bizExt.prePayToken ?: "",
                            processToken = bizExt.processToken,
                            payType = payType,
                            outputResult = GsonHolder.toJson(
                                mutableMapOf<String, String>().apply {
                                        put("channelId", payType)
                                        put("payOrder", payOrder)
                                    }
                            ),
                            bizNode = BizNode.TRANSACTION_RESULT.value,
                            type = bizExt.contractType,
                            bizResult = BizResult.WARN.value,
                            bizCode = TransactionResultStatusCodes.CODE_05_000_0001.statusCode,
                            bizErrorMsg = "${it.code}-${it.message}"
                        )
                    }
                }
                else -> {

                }
            }
        }
        // The LiveData is returned before any result arrives, so callers must observe it to get
        // the outcome.
        return payResult
    }

    /**
     * 添加监听器
     */
    fun addObserver(observer: PayResultObserver) {
        // Passes the observer on to ObserverUseCase and keeps nothing in this ViewModel.
        ObserverUseCase.addObserver(observer)
    }

    /**
     * 移除监听器
     */
    fun removeObserver(observer: PayResultObserver) {
        // Removes through ObserverUseCase the observer that was added earlier.
        ObserverUseCase.removeObserver(observer)
    }
}

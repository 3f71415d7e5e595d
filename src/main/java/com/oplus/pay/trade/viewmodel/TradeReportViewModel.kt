/*
 * Gives trade-center screens a ViewModel entry point for behaviour tracking. Each method takes a
 * PayRequest plus biz node, code and result strings, and hands them, with any extra fields, to the
 * TradeTrackReporter function of the same name. Only reportPayButtonClick accepts a null request,
 * and it then sends nothing. The three methods with a tradeCenterType parameter fill it with
 * TradeCenterType.Normal.value when the caller leaves it out.
 */
package com.oplus.pay.trade.viewmodel

import androidx.lifecycle.ViewModel
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.usecase.TradeTrackReporter
import com.oplus.pay.trade.usecase.TradeCenterType

/**
 * 交易中心行为埋点封装viewModel
 */
class TradeReportViewModel : ViewModel() {
    /**
     * 获取trace参数
     */
    fun buildRequestParams(payRequest: PayRequest, bizNode: String, bizResult: String, bizCode: String): Map<String, String> {
        // This class holds no state, and every method only forwards to TradeTrackReporter. Here the
        // returned map is exactly what TradeTrackReporter builds.
        return TradeTrackReporter.buildRequestParams(payRequest, bizNode, bizResult, bizCode)
    }

    /**
     * 记录上报用户操作页面流向
     * @param currentPage 当前页面
     * @param currentDirection 页面流向
     * @param currentState 页面状态
     */
    fun reportScreenAdjustInitDirection(payRequest: PayRequest, currentPage: String, currentDirection: String,
                            currentState: String?, bizNode: String, bizCode: String, bizResult: String) {
        // currentState may be null and is passed on unchanged. Here the biz fields follow the page
        // fields, whereas most other reports put them right after payRequest.
        TradeTrackReporter.reportScreenAdjustInitDirection(payRequest, currentPage, currentDirection, currentState,
                bizNode, bizCode, bizResult)
    }


    /**
     * 上报支付失败错误码
     */
    fun reportPaytypesExposureFail(payRequest: PayRequest, bizNode: String, bizCode: String, bizResult: String, failCode: String, bizErrorMsg: String) {
        // failCode and bizErrorMsg are separate required strings, so a caller with only a code
        // must still pass a message.
        return TradeTrackReporter.reportPaytypesExposureFail(payRequest, bizNode, bizCode, bizResult, failCode, bizErrorMsg)
    }

    /**
     * 上报支付失败错误信息
     */
    fun reportQuickPaymentCodeExposureFail(payRequest: PayRequest, bizNode: String, bizCode: String, bizResult: String, failCode: String, bizErrorMsg: String) {
        // Same arguments as reportPaytypesExposureFail, but sent as the quick payment code failure
        // report. The return just passes on the reporter's Unit.
        return TradeTrackReporter.reportQuickPaymentCodeExposureFail(payRequest, bizNode, bizCode, bizResult, failCode, bizErrorMsg)
    }

    /**
     * Adds nothing to the caller's fields; only the request and the three biz strings are
     * reported.
     */
    fun reportTradeCenterActivityOnCreate(payRequest: PayRequest, bizNode: String, bizCode: String, bizResult: String) {
        TradeTrackReporter.reportTradeCenterActivityOnCreate(payRequest, bizNode, bizCode, bizResult)
    }

    /**
     * payCategory is the single extra field passed beside the common biz fields.
     */
    fun reportTradeCenterDispatchPaytype(payRequest: PayRequest, bizNode: String, bizCode: String, bizResult: String, payCategory: String) {
        TradeTrackReporter.reportTradeCenterDispatchPaytype(payRequest, bizNode, bizCode, bizResult, payCategory)
    }

    fun reportTradeCenterJumpChannelPay(payRequest: PayRequest, bizNode: String, bizCode: String, bizResult: String, screenType: String) {
        TradeTrackReporter.reportTradeCenterJumpChannelPay(payRequest, bizNode, bizCode, bizResult, screenType)
    }

    /**
     * With a null payRequest the click is dropped and no report is made. voucherId defaults to
     * null, but currentVoucher, combineOrderInfo and actualAmount are required, so callers without
     * a voucher must still pass a currentVoucher string.
     */
    fun reportPayButtonClick(payRequest: PayRequest?, bizNode: String, bizCode: String, bizResult: String, screenType: String, attachCheckBox: String, currentChannel: String,
                                  voucherId: String? = null, currentVoucher: String
                                  , combineOrderInfo: String, actualAmount: String) {
        if (payRequest != null) {
            TradeTrackReporter.reportPayButtonClick(payRequest, bizNode, bizCode, bizResult, screenType, attachCheckBox, currentChannel,
                    voucherId, currentVoucher, combineOrderInfo, actualAmount)
        }
    }

    /**
     * Leaving out tradeCenterType reports the exposure as TradeCenterType.Normal.value. Any other
     * center type must be passed explicitly.
     */
    fun reportPayCenterExposure(payRequest: PayRequest, bizNode: String, bizCode: String, bizResult: String, screenType: String,
                              tradeCenterType: String = TradeCenterType.Normal.value) {
        TradeTrackReporter.reportPayCenterExposure(payRequest, bizNode, bizCode, bizResult, screenType, tradeCenterType)
    }

    fun reportPaymentCodeExposure(payRequest: PayRequest, bizNode: String, bizCode: String,
                                  bizResult: String,
                                  payTypes: String,
                                  tradeCenterType: String = TradeCenterType.Normal.value) {
        // payTypes is a single string, so the caller must flatten several pay types into one value
        // before this call.
        TradeTrackReporter.reportPaymentCodeExposure(payRequest, bizNode, bizCode, bizResult,
                payTypes, tradeCenterType)
    }
    /**
     * Takes the same arguments as reportPaymentCodeExposure but forwards to
     * reportQuickPaymentCodeExposure. The two are separate reports and are not interchangeable.
     */
    fun reportQuickPaymentCodeExposure(payRequest: PayRequest, bizNode: String, bizCode: String,
                                  bizResult: String,
                                  payTypes: String,
                                  tradeCenterType: String = TradeCenterType.Normal.value) {
        // Uses the same tradeCenterType default as reportPaymentCodeExposure, so omitting it here
        // also reports the normal center type.
        TradeTrackReporter.reportQuickPaymentCodeExposure(payRequest, bizNode, bizCode, bizResult, payTypes, tradeCenterType)
    }
}

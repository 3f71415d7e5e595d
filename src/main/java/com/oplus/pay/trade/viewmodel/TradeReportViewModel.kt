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
    fun reportPageDirection(payRequest: PayRequest, currentPage: String, currentDirection: String,
                            currentState: String?, bizNode: String, bizCode: String, bizResult: String) {
        TradeTrackReporter.reportPageDirection(payRequest, currentPage, currentDirection, currentState,
                bizNode, bizCode, bizResult)
    }


    /**
     * 上报支付失败错误码
     */
    fun reportPayFailCode(payRequest: PayRequest, bizNode: String, bizCode: String, bizResult: String, failCode: String, bizErrorMsg: String) {
        return TradeTrackReporter.reportPayFailCode(payRequest, bizNode, bizCode, bizResult, failCode, bizErrorMsg)
    }

    /**
     * 上报支付失败错误信息
     */
    fun reportPayFailureMsg(payRequest: PayRequest, bizNode: String, bizCode: String, bizResult: String, failCode: String, bizErrorMsg: String) {
        return TradeTrackReporter.reportPayFailureMsg(payRequest, bizNode, bizCode, bizResult, failCode, bizErrorMsg)
    }

    fun reportProcessPid(payRequest: PayRequest, bizNode: String, bizCode: String, bizResult: String) {
        TradeTrackReporter.reportProcessPid(payRequest, bizNode, bizCode, bizResult)
    }

    fun reportPayCategory(payRequest: PayRequest, bizNode: String, bizCode: String, bizResult: String, payCategory: String) {
        TradeTrackReporter.reportPayCategory(payRequest, bizNode, bizCode, bizResult, payCategory)
    }

    fun reportScreenType(payRequest: PayRequest, bizNode: String, bizCode: String, bizResult: String, screenType: String) {
        TradeTrackReporter.reportScreenType(payRequest, bizNode, bizCode, bizResult, screenType)
    }

    /**
     * Unlike most methods here, payRequest may be null, and then nothing is reported. voucherId
     * has a default but comes before required parameters. Callers that omit it must pass every
     * later argument by name.
     */
    fun reportCheckBoxVoucherInfo(payRequest: PayRequest?, bizNode: String, bizCode: String, bizResult: String, screenType: String, attachCheckBox: String, currentChannel: String,
                                  voucherId: String? = null, currentVoucher: String
                                  , combineOrderInfo: String, actualAmount: String) {
        if (payRequest != null) {
            TradeTrackReporter.reportCheckBoxVoucherInfo(payRequest, bizNode, bizCode, bizResult, screenType, attachCheckBox, currentChannel,
                    voucherId, currentVoucher, combineOrderInfo, actualAmount)
        }
    }

    /**
     * When tradeCenterType is omitted, the report carries TradeCenterType.Normal.value.
     */
    fun reportTradeCenterType(payRequest: PayRequest, bizNode: String, bizCode: String, bizResult: String, screenType: String,
                              tradeCenterType: String = TradeCenterType.Normal.value) {
        TradeTrackReporter.reportTradeCenterType(payRequest, bizNode, bizCode, bizResult, screenType, tradeCenterType)
    }

    fun reportPayTypesTradeCenter(payRequest: PayRequest, bizNode: String, bizCode: String,
                                  bizResult: String,
                                  payTypes: String,
                                  tradeCenterType: String = TradeCenterType.Normal.value) {
        TradeTrackReporter.reportPayTypesTradeCenter(payRequest, bizNode, bizCode, bizResult,
                payTypes, tradeCenterType)
    }
    /**
     * Takes the same arguments as reportPayTypesTradeCenter but forwards to
     * reportPayTypesTradeCenterAlt. The two are separate reports and are not interchangeable.
     */
    fun reportPayTypesTradeCenterAlt(payRequest: PayRequest, bizNode: String, bizCode: String,
                                  bizResult: String,
                                  payTypes: String,
                                  tradeCenterType: String = TradeCenterType.Normal.value) {
        TradeTrackReporter.reportPayTypesTradeCenterAlt(payRequest, bizNode, bizCode, bizResult, payTypes, tradeCenterType)
    }
}

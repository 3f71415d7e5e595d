package com.oplus.pay.trade.model.request

import androidx.annotation.Keep
import com.oplus.pay.subscription.model.request.TradeOrderInfo

/**
 * 收银台支付初始化参数
 */
@Keep
data class CashierSoltaDexParam(
    /** 用户令牌 */
    var userToken: String?,
    /** 交易订单信息 */
    val tradeOrderInfo: TradeOrderInfo?,
    /** 交易信息（交易token） */
    val prePayToken: String?,
    /** 支付产品码 */
    val paymentProductCode: String,
    /** 应用子包名 */
    val appSubPackage: String?,
    /** 展示类型 */
    val cashierShowType: String?,
    /** SDK版本 */
    val sdkToApkVersion: String?,
    /** 平台 */
    val platform: String?,
    /** 国家码 */
    val countryCode: String?,
)

package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep

import signing.SignedRequest

/**
 * @description: 挽单查询接口请求参数
 * @param partnerCode 商户号
 * @param orderAmount 订单金额
 * @param factor 请求防重标识
 * @param appPackage 应用包名
 * @param appSubPackage 子应用包名
 * @param partnerAppKey 商户appkey
 * @param partnerOrder 商户订单号
 * @param useCredit 默认 N
 * @param productName 商品名称
 * @param currencySystem 币种(国家码)
 */
@Keep
class ExitInformationRequest(
    val processToken: String, val partnerCode: String,
    val orderAmount: Int,
    val factor: String?,
    val appPackage: String,
    val appSubPackage: String?,
    val partnerAppKey: String?,
    val partnerOrder: String?,
    val productName: String?,
    val currencySystem: String?,
    val useCredit: String? = "N",
    val transType: String?,
    val combineOrder: String?,
) :
    SignedRequest<ExitInformationRequest>() {

    /**
     * This init runs after every constructor property is assigned, so sign sees the final values.
     * Required parameters follow useCredit, so its "N" default needs named arguments.
     */
    init {
        sign(this)
    }
}

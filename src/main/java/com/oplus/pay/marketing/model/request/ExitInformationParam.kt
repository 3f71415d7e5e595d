package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep

import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

/**
 * 挽单查询接口请求参数
 *
 * @property orderAmount 订单金额
 * @property factor 请求防重标识
 * @property appPackage 应用包名
 * @property partnerAppKey 商户appkey
 * @property useCredit 默认 N
 * @property productName 商品名称
 * @property currencySystem 币种(国家码)
 */
@Keep
class ExitInformationParam(
    val orderAmount: Int,
    val factor: String?,
    val appPackage: String,
    val partnerAppKey: String?,
    val useCredit: String? = "N",
    val productName: String?,
    val currencySystem: String?,
    val transType: String?,
    val combineOrder: String?
,bizExt: BizExt) : BaseBizParam(bizExt)

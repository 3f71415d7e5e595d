package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

/**
 * Description 获取CoCoins相关配置信息
 */
@Keep
data class CoCoinsConfig(
    val cocoinRechargeQuota: List<String>?, //cocoin充值范围
    val cocoinExchangeRate: String?,    //cocoin兑换比率
    val cocoinDescriptionLinkUrl: List<String>?,//CoCoins说明链接
    val customerSupportLinkUrl: List<String>?, //客服支持链接
    val userAgreementLinkUrl: List<String>?,//用户协议连接
    val currencyCode: String?
)

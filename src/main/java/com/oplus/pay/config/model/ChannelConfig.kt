/*
 * Carries per-channel payment settings such as operator codes, app packages, exchange rates,
 * recharge quotas and update info. Every property is nullable and has no default, so each read
 * needs a null check. Only the three properties marked with @SerializedName read JSON keys that
 * differ from their own names: bokuOperatorCodes, appPackageInfos and exchangeRateList.
 */
package com.oplus.pay.config.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.oplus.pay.config.model.response.AdyenSupportBankList

@Keep
data class ChannelConfig(
    // 动态补充的手机号码前缀
    var phoneNumPrefix : String? ,
    @SerializedName("bokuOperatorCodes")
    // 运营商
    var operatorCodes : List<OperatorCodes>?,
    @SerializedName("appPackageInfos")
    // 通道对应的应用包信息
    var channelAppPackageNames : List<AppPackageNames>?,
    // 是否需要汇率换算
    var needExchange : String?,
    // 汇率列表
    @SerializedName("exchangeRateList")
    var payExchangeRateList : List<PayExchangeRate>?,
    // 可币充值额度列表
    val cocoinRechargeQuotaList: List<String>?,
    // ADYEN 卡公钥
    val adyenCardPublicKey: String?,
    val adyenSupportBankList: List<AdyenSupportBankList>?,
    val cocoinAllow: String?,
    val voucherAllow: String?,
    // 自动更新
    val autoUpdateInfo: AutoUpdateInfo?,
    val softwareStoreUpdateSwitch: String?,
    // 连连支付默认协议地址
    val lianlianPactInfoUrl: String?,
    // 无小数位的币种列表
    val nonDecimalCurrencyList: List<String>?,
    // 是否开启通道排序
    val enableChannelSort: Boolean?
) {
    /**
     * Overrides the generated data-class toString and lists all fifteen properties in declaration
     * order. A new constructor property will not appear here unless it is added by hand.
     */
    override fun toString(): String {
        return "ChannelConfig(phoneNumPrefix=$phoneNumPrefix, operatorCodes=$operatorCodes, channelAppPackageNames=$channelAppPackageNames, needExchange=$needExchange, payExchangeRateList=$payExchangeRateList, cocoinRechargeQuotaList=$cocoinRechargeQuotaList, adyenCardPublicKey=$adyenCardPublicKey, adyenSupportBankList=$adyenSupportBankList, cocoinAllow=$cocoinAllow, voucherAllow=$voucherAllow, autoUpdateInfo=$autoUpdateInfo, softwareStoreUpdateSwitch=$softwareStoreUpdateSwitch, lianlianPactInfoUrl=$lianlianPactInfoUrl, nonDecimalCurrencyList=$nonDecimalCurrencyList, enableChannelSort=$enableChannelSort)"
    }
}

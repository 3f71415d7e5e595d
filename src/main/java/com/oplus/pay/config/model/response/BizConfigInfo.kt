/*
 * Models a JSON business-configuration payload that Gson maps onto one data class. Every field is
 * nullable, so callers must handle absent values. Only paymentCodeMappingList and
 * voucherTagSubjectMaxLength can be reassigned after parsing.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class BizConfigInfo(
    val webOfflineDownloadSwitch: String? = null,
    @SerializedName("custServiceInfo")
    val contactInfo: ContactInfo?,
    val autoUpdateInfo: AutoUpdateInfo?,
    val coCoinUsageRulesConfig: String? = null,
    val channelConfigInfo: ChannelConfigInfo?,
    val exchangeRateList: List<ExchangeRate>?,
    val nonDecimalCurrencyList: List<String>?,
    val domainNameWhitelist: List<String>?,
    var paymentCodeMappingList: List<Map<String, String>>?,
    val riskAccountAuthBusinessInfo: RiskAccountAuthBusinessInfo?,
    val riskInitConfigList: List<RiskConfig>?,
    val softwareStoreUpdateSwitch: String?,
    val cloudConfig: CloudConfig?,
    var voucherTagSubjectMaxLength: String?,
    val phoneNumPrefix: String?,
    val accountExchangeAreaLink: String?,
    val deductionVouUsageRulesConfig: String? = null,
    val needUploadNow: Boolean? = null,
    val isDealBackPush: Boolean? = null,
    val taldalorDelayTime: Long? = null,
)

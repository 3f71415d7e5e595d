/*
 * Holds one bundle of configuration values, made of plain strings, lists, a map list and model
 * objects from the config response package. Every property is nullable, so any of them may be
 * absent and readers must handle null. Most switches and limits are strings, even the maximum
 * length, and only enableChannelSort is typed as a Boolean. A Kotlin caller must pass every
 * argument, since none has a default.
 */
package com.oplus.pay.order.model.response

import androidx.annotation.Keep
import com.oplus.pay.config.model.response.AdyenSupportBankList
import com.oplus.pay.config.model.response.AutoUpdateInfo
import com.oplus.pay.config.model.response.ClientQueryConfig
import com.oplus.pay.config.model.response.CloudConfig
import com.oplus.pay.config.model.response.ConfigAppPackageNames
import com.oplus.pay.config.model.response.ConfigOperatorCodes
import com.oplus.pay.config.model.response.ContactInfo
import com.oplus.pay.config.model.response.CurrencyInfo
import com.oplus.pay.config.model.response.ExchangeRate
import com.oplus.pay.config.model.response.RiskAccountAuthBusinessInfo
import com.oplus.pay.config.model.response.RiskConfig
import com.oplus.pay.config.model.response.UserGuideInfo

/**
 * Keep stops code shrinking from removing or renaming these properties. Properties declared with
 * var can be changed after construction, while val ones cannot be reassigned. Being a data class,
 * equality, hashCode and copy compare or reuse all constructor properties, and the mutable list
 * fields can still be changed in place.
 */
@Keep
data class BizConfig(
    var contactInfo: ContactInfo?,
    var userGuideInfo: UserGuideInfo?,
    var autoUpdateInfo: AutoUpdateInfo?,
    var screenInfo: String?,
    var acrossScreen: String?,
    var needLogin: String?,
    var lianlianPactInfoUrl: String?,
    var phoneNumPrefix: String?,
    var bokuOperatorCodes: MutableList<ConfigOperatorCodes>?,
    var appPackageInfos: MutableList<ConfigAppPackageNames>?,
    var needExchange: String?,
    var featureSwitch: String?,
    var isOpenReadUserPhone: String?,
    val exchangeRateList: List<ExchangeRate>?,
    val cocoinRechargeQuotaList: List<String>?,
    val currencyInfo: CurrencyInfo?,
    val adyenCardPublicKey: String?,
    val adyenSupportBankList: MutableList<AdyenSupportBankList>?,
    var cocoinAllow: String?,
    var voucherAllow: String?,
    val softwareStoreUpdateSwitch: String?,
    var voucherTagSubjectMaxLength: String?,
    var riskConfigList: MutableList<RiskConfig>?,
    var domainNameWhitelist: List<String>?,
    var paymentCodeMappingList: List<Map<String, String>>?,
    val payTypeTransMap: String?,
    val riskAccountAuthBusinessInfo: RiskAccountAuthBusinessInfo?,
    val nonDecimalCurrencyList: List<String>?,
    val cloudConfig:CloudConfig?,
    val clientQueryConfigList:List<ClientQueryConfig>?,
    val enableChannelSort: Boolean?,
)

/*
 * Holds the channel configuration returned in one response: a URL, operator, package and bank
 * lists, a card public key, query rules and app-to-payment mappings, each nullable.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.oplus.pay.config.model.AppPackageNames

/**
 * Keep stops shrinking from renaming fields, so Gson still matches JSON keys; the key
 * channelAppPackagePaymentCodeMaps fills channelAppNamePayTypesMap.
 */
@Keep
data class ChannelConfigInfo(
    var lianlianPactInfoUrl: String?,
    var bokuOperatorCodeList: List<ConfigOperatorCodes>?,
    var channelAppPackageList: List<AppPackageNames>?,
    var adyenCardPublicKey : String?,
    var adyenSupportBankList : List<AdyenSupportBankList>?,
    val clientQueryConfigList : List<ClientQueryConfig>?,
    val channelQueryConfigList : List<ChannelQueryConfig>?,
    @SerializedName("channelAppPackagePaymentCodeMaps") var channelAppNamePayTypesMap: List<ChannelAppInfo>?
)

/*
 * Builds a signed request by copying SignInfo fields into its own properties, along with
 * processToken, partnerCode, country, partnerOrder and screenType from its bizExt, and then signs
 * itself in init. channelBizExt and tradeType are not copied.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned
import signing.SignedRequest

@Keep
class SignRequest(signInfo: SignInfo) : SignedRequest<SignRequest>() {

    var processToken: String? = signInfo.bizExt.processToken
    var thirdPartId: String? = signInfo.thirdPartId
    var renewProductCode: String  = signInfo.renewProductCode
    var partnerCode: String = signInfo.bizExt.partnerCode
    var signPartnerOrder: String = signInfo.signPartnerOrder
    var appPackage: String = signInfo.appPackage
    var appVersion: String? = signInfo.appVersion
    var payType: String = signInfo.payType
    var signNotifyUrl: String? = signInfo.signNotifyUrl
    var payNotifyUrl: String? = signInfo.payNotifyUrl
    var country: String = signInfo.bizExt.countryCode
    var currency: String = signInfo.currency
    var transType: String = signInfo.transType
    var subUserId: String? = signInfo.subUserId
    var subUserName: String? = signInfo.subUserName
    var amount: String? = signInfo.amount
    var subject: String? = signInfo.subject
    var desc: String? = signInfo.desc
    val partnerOrder: String? = signInfo.bizExt.partnerOrder
    val platform : String =signInfo.platform
    var screenInfo : String? = signInfo.bizExt.screenType
    var ticketNo: String? = signInfo.ticketNo
    var appSubPackage: String? = signInfo.appSubPackage
    var currencySystem: String? = signInfo.currencySystem
    val fingerprintTicket: String? = signInfo.fingerprintTicket
    val  captchaTicket: String? = signInfo.captchaTicket
    @Unsigned
    var virtualAssets: VirtualAssets? = signInfo.virtualAssets
    var ticketValidateType: String? = signInfo.ticketValidateType

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so sign(this) sees
     * every copied value. Any var reassigned later changes only after signing.
     */
    init {
        sign(this)
    }
}

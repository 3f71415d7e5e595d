/*
 * Flattens an OldFashionedSignInfo and its bizExt into one request object, then signs itself at
 * the end of construction, so a new instance is already signed and every field except processToken
 * is read-only.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import signing.SignedRequest

/**
 * 老式签约请求参数，构造时完成签名
 */
@Keep
class OldFashionedSignRequest(signInfo: OldFashionedSignInfo) : SignedRequest<OldFashionedSignRequest>() {

    var processToken: String? = signInfo.bizExt.processToken

    val partnerCode: String? = signInfo.bizExt.partnerCode
    val appPackage: String? = signInfo.appPackage
    val appVersion: String? = signInfo.appVersion
    val payType: String? = signInfo.payType

    val notifyUrl: String? = signInfo.notifyUrl
    val country: String? = signInfo.bizExt.countryCode
    val currency: String? = signInfo.currency


    val transType: String? = signInfo.transType
    val amount: String? = signInfo.amount
    val subject: String? = signInfo.subject
    val desc: String? = signInfo.desc

    //渠道ID
    val channelId: String? = signInfo.channelId
    //协议号
    val agreementNo: String? = signInfo.agreementNo
    val channelUserId: String? = signInfo.channelUserId

    val partnerOrder: String? = signInfo.bizExt.partnerOrder
    val fingerprintTicket: String? = signInfo.fingerprintTicket
    val captchaTicket: String? = signInfo.captchaTicket

    /**
     * Kotlin runs initializers in declaration order, so this block sees every field above already
     * set; a property declared after it would still be null when sign runs.
     */
    init {
        sign(this)
    }
}

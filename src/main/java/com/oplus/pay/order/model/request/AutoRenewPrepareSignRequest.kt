/*
 * Builds a signed prepare request from an AutoRenewPrepareSign by copying its eleven nullable
 * fields and then calling sign(this) once all of them are set. The BizExt is not carried over;
 * only the listed fields live on this object.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class AutoRenewPrepareSignRequest(autoRenewPrepareSign: AutoRenewPrepareSign) :
    SignedRequest<AutoRenewPrepareSignRequest>() {

    var processToken: String? = null
    var partnerOrder: String? = null
    var payType: String? = null
    var channel: String? = null
    var partnerCode: String? = null
    var country: String? = null
    var currency: String? = null
    var appPackage: String? = null
    var appVersion: String? = null
    /**
     * The two tickets are vals with no initializer, so Kotlin requires the init block to assign
     * each exactly once, which it does from the source object. Unlike the other fields, they
     * cannot be changed after construction.
     */
    val fingerprintTicket: String?
    val captchaTicket: String?

    init {
        this.processToken = autoRenewPrepareSign.processToken
        this.partnerOrder = autoRenewPrepareSign.partnerOrder
        this.payType = autoRenewPrepareSign.payType
        this.channel = autoRenewPrepareSign.channel
        this.partnerCode = autoRenewPrepareSign.partnerCode
        this.country = autoRenewPrepareSign.country
        this.currency = autoRenewPrepareSign.currency
        this.appPackage = autoRenewPrepareSign.appPackage
        this.appVersion = autoRenewPrepareSign.appVersion
        this.fingerprintTicket = autoRenewPrepareSign.fingerprintTicket
        this.captchaTicket = autoRenewPrepareSign.captchaTicket
        // Runs after every assignment, so any field values sign uses are the copied ones rather
        // than the null defaults.
        sign(this)
    }
}

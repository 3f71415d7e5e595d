/*
 * Turns a FreePwdSignParam into a signed request: the init block copies fifteen of its fields one
 * by one, then calls sign on the finished object.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import signing.annotation.Unsigned as Exclude
import signing.SignedRequest

@Keep
class FreePwdSignRequest(freePasswordSign: FreePwdSignParam) : SignedRequest<FreePwdSignRequest>() {

    /**
     * The properties have no initialisers and get their values in init, so a new property must be
     * declared here and also assigned there.
     */
    val processToken: String?

    val paymentCode: String?

    val paymentScene: String?

    val paymentProductCode: String?

    val partnerOrder: String?

    val countryCode: String?

    val currencyCode: String?

    val platform: String?

    val returnUrl: String?

    var signEntrance: String?

    var signScene: String?

    @Exclude
    var validationInfo: ValidationInfo?

    @Exclude
    var userRealNameInfo: UserRealNameInfo?

    @Exclude
    var bankCardInfo: BankCardInfo?

    val channelRouteId: String?

    init {
        processToken = freePasswordSign.processToken
        paymentCode = freePasswordSign.paymentCode
        paymentScene = freePasswordSign.paymentScene
        paymentProductCode = freePasswordSign.paymentProductCode
        partnerOrder = freePasswordSign.partnerOrder
        countryCode = freePasswordSign.countryCode
        currencyCode = freePasswordSign.currencyCode
        platform = freePasswordSign.platform
        returnUrl = freePasswordSign.returnUrl
        signEntrance = freePasswordSign.signEntrance
        signScene = freePasswordSign.signScene
        // These three nested objects carry the signing library's Unsigned annotation, imported as
        // Exclude, while the plain string fields do not.
        validationInfo = freePasswordSign.validationInfo
        userRealNameInfo = freePasswordSign.userRealNameInfo
        bankCardInfo = freePasswordSign.bankCardInfo
        channelRouteId = freePasswordSign.channelRouteId

        // sign runs last, after the request is fully populated.
        sign(this)
    }
}

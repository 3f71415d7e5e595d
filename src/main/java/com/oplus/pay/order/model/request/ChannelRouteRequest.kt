/*
 * Turns a PaymentRequest into a signed channel-route request. Several generic extra fields are
 * renamed into route-specific ones, and signing happens only after all fields are copied.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import app.pay.model.PaymentRequest
import signing.SignedRequest

@Keep
class ChannelRouteRequest(channelRouteParam: PaymentRequest) : SignedRequest<ChannelRouteRequest>() {
    val processToken: String? = channelRouteParam.processToken
    val paymentProductCode: String? = channelRouteParam.paymentProductCode
    val paymentCode: String? = channelRouteParam.paymentCode
    val paymentType: String? = channelRouteParam.paymentType
    val paymentScene: String? = channelRouteParam.paymentScene
    val platform: String? = channelRouteParam.platform
    /**
     * The generic extras map as follows: extraTypes to channelCodeList, extraInfo to merchantNo,
     * extraData to currencyCode and extraFlag to renewProductCode.
     */
    val channelCodeList: List<String>? = channelRouteParam.extraTypes
    val merchantNo: String? = channelRouteParam.extraInfo
    val countryCode: String? = channelRouteParam.countryCode
    val currencyCode: String? = channelRouteParam.extraData
    val renewProductCode: String? = channelRouteParam.extraFlag
    init {
        sign(this)
    }
}

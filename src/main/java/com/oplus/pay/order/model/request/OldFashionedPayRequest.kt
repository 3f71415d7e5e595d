/*
 * Builds a signed pay request from an OldFashionedOrderInfo by copying eight fields directly and
 * three from its bizExt, then calling sign.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
class OldFashionedPayRequest(orderInfo: OldFashionedOrderInfo) : SignedRequest<OldFashionedPayRequest>() {

    val amount: String?

    val productName: String?

    val productDesc: String?

    val contractId: String?

    val appPackage: String?

    val appVersion: String?

    val partnerCode: String?

    val partnerOrder: String?

    val notifyUrl: String?

    val payType: String?

    val processToken: String?

    init {
        amount = orderInfo.amount
        productName = orderInfo.productName
        productDesc = orderInfo.productDesc
        contractId = orderInfo.contractId
        appPackage = orderInfo.appPackage
        appVersion = orderInfo.appVersion
        // partnerCode, partnerOrder and processToken come from bizExt, not from the order info's
        // own fields, so they follow whatever BizExt was handed to BaseBizParam.
        partnerCode = orderInfo.bizExt.partnerCode
        partnerOrder = orderInfo.bizExt.partnerOrder
        notifyUrl = orderInfo.notifyUrl
        payType = orderInfo.payType
        processToken = orderInfo.bizExt.processToken

        // sign is called after all eleven assignments, so it sees complete values.
        sign(this)
    }

}

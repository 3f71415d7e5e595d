package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import java.io.Serializable

/**
 *  Description: 用户绑定的支付方式
 */
@Keep
data class UserBindPayment(
    val paymentCode: String,
    val paymentName: String?,
    val imgPathDefault: String?,
    val imgPathDark: String?,
    val userLoginId: String?,
    val bindId: String?,
    val bindTime: String?,
    val contractCode: String?,
    val bankCardFrontName: String?,
    val bankCardIcon: String?,
    val paymentCategory: String?,
    val bankCardFrontUrl: String?,
    val country: String?,
    /* 代扣协议支付单笔限额 */
    val singlePaymentLimit: String?,

    var singlePaymentLimitName: String?,

    var showType: Int
    ) : Serializable {
    // all text fields empty, only the show type given
    constructor(showType: Int) : this("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", showType)
}

/*
 * Holds a payment channel type with an optional phone and card number, and hands the business
 * extras to BaseBizParam.
 */
package com.oplus.pay.channel.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class ChannelCheckParam(
    val payChannelType: String,
    val phoneNumber: String? = null,
    val cardNo: String? = null,
    bizExtra: BizExt
) : BaseBizParam(bizExtra)

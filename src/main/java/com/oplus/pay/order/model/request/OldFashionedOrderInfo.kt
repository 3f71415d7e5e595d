/*
 * Holds an older-style order description and passes its BizExt to BaseBizParam, where
 * OldFashionedPayRequest reads the partner code, partner order and process token.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class OldFashionedOrderInfo(

    val amount: String,

    val productName: String,

    val productDesc: String?,

    val contractId: String,

    val appPackage: String,

    val appVersion: String?,

    val notifyUrl: String,

    val payType: String,

    bizExt: BizExt

) : BaseBizParam(bizExt)

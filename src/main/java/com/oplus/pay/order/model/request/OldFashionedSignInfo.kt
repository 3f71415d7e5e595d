/*
 * Carries the inputs for an old-style signing request: package, pay type, notify URL, currency and
 * trans type are required, channel fields default to null, the two tickets stay mutable, and
 * bizExt goes to BaseBizParam.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class OldFashionedSignInfo(
    val appPackage: String, //所属应用包名，不能为空

    val appVersion: String?, //调取者应用的版本

    val payType: String, //支付类型

    val notifyUrl: String, //商户接收支付应答的地址，不能为空
    val currency: String, //支付金额使用的货币

    //订单参数
    val transType: String, //订单类型

    val amount: String?,
    val subject: String?,
    val desc: String?,

    //渠道Id
    val channelId: String? = null,
    //协议号
    val agreementNo: String? = null,

    val channelUserId: String? = null,

    var fingerprintTicket: String? = null,
    var captchaTicket: String? = null,

    bizExt: BizExt,

    ) : BaseBizParam(bizExt)

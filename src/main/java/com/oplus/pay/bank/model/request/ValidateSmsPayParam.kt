/*
 * Carries the payment request id, SMS verify code and token, and hands bizExt to BaseBizParam.
 */
package com.oplus.pay.bank.model.request

import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

class ValidateSmsPayParam(
    val payRequestId: String,
    val verifyCode: String,
    val token: String,
    bizExt: BizExt
) : BaseBizParam(
    bizExt
)

/*
 * Business parameters holding a pay request id and token; BizExt goes to BaseBizParam.
 */
package com.oplus.pay.bank.model.request

import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

class SendPayValidateSmsParam(
    val payRequestId: String,
    val token: String,
    bizExt: BizExt
) : BaseBizParam(bizExt) {

}

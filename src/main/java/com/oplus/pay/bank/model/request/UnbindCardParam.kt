/*
 * Card channel, type, number and agreement number to unbind; BizExt is handed to BaseBizParam.
 */
package com.oplus.pay.bank.model.request

import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

class UnbindCardParam(
    val bindChannel: String,
    val cardType: String,
    val cardNo: String,
    val agreementNo: String,
    bizExt: BizExt
) : BaseBizParam(bizExt) {
}

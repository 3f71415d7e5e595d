/*
 * Business parameter holding a card number; BizExt is passed to BaseBizParam.
 */
package com.oplus.pay.bank.model.request

import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

class ValidateCardParam(
    val cardNo: String,
    bizExt: BizExt
) : BaseBizParam(bizExt) {
}

/*
 * Auto-debit parameters; contract code, payment request id and trans type are mutable and default
 * to null.
 */
package com.oplus.pay.outcomes

import androidx.annotation.Keep

import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class OutcomesAutoDebitParam(
    var contractCode: String? = null,
    var payRequestId: String? = null,
    var transType: String? = null,
    bizExt: BizExt,
) : BaseBizParam(bizExt)

/*
 * Parameters for querying a sign result by process token and contract code, with the operation
 * type held as a plain string.
 */
package com.oplus.pay.outcomes

import androidx.annotation.Keep

import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class QuerySignResultParam(
    var processToken: String,
    var contractCode: String,

    var operateType:String,

    bizExt: BizExt,

    ) : BaseBizParam(bizExt)

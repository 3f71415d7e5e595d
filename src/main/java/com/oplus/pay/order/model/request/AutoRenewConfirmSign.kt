/*
 * Holds the inputs for confirming an auto-renew signing: three nullable tokens plus the BizExt
 * passed up to BaseBizParam.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class AutoRenewConfirmSign constructor(
    var processToken: String?,
    var channelAuthToken: String?,
    var contractCode: String?,
    bizExt: BizExt,
) : BaseBizParam(bizExt)

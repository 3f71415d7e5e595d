/*
 * Mutable parameter for preparing a free-pass signing. The trailing three arguments may be
 * omitted: the two tickets then stay null, while channelScheme gets an empty, non-null string.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class FreePassPrepareSign(
    var processToken: String?,
    var partnerOrder: String?,
    var payType: String?,
    var channel: String?,
    var country: String?,
    bizExt: BizExt,
    var fingerprintTicket: String? = null,
    var captchaTicket: String? = null,
    var channelScheme: String? = ""
) : BaseBizParam(bizExt) {
    companion object {
        @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

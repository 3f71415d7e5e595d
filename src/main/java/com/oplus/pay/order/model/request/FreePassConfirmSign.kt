/*
 * Mutable parameter for confirming a free-pass signing; FreePassConfirmSignRequest copies its
 * three nullable values, while BizExt is handed to BaseBizParam.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class FreePassConfirmSign(
    var processToken: String?,
    var channelAuthCode: String?,
    var contractCode: String?,
    bizExt: BizExt
) : BaseBizParam(bizExt) {
    companion object {
        @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

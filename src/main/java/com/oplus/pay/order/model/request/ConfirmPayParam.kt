/*
 * Mutable holder for the five nullable values that ConfirmPayRequest copies before signing; BizExt
 * goes straight to BaseBizParam and is not kept as a property here.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class ConfirmPayParam(var processToken: String?, var payReqId: String?, var confirmAuthToken: String?, var channelUserId: String?, var channelOrderId: String?, bizExt: BizExt) : BaseBizParam(
    bizExt) {
    companion object {
        @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

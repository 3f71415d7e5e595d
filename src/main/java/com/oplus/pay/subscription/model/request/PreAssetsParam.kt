/*
 * Holds an optional combined-order flag and a user token, and passes bizExt straight to the
 * BaseBizParam constructor rather than storing it here.
 */
package com.oplus.pay.subscription.model.request

import com.meituan.robust.ChangeQuickRedirect
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

class PreAssetsParam constructor(
    var hasCombineOrder: String?,
    val userToken: String?,
    bizExt: BizExt,
) : BaseBizParam(bizExt) {

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

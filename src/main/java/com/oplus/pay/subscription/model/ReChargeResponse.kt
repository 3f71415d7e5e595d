/*
 * Holds the result of a recharge call as mutable fields, each starting at zero or null until set.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class ReChargeResponse {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null;
    }

    var mErrorCode: Int = 0
    var mDeepLink: String? = null
    var mOder: String? = null
    var mRawMsg: String? = null
    var mPayChannel: String? = null
    var mMsg: String? = null
}

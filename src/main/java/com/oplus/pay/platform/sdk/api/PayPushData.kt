/*
 * Serializable holder for one push message, pairing a type string with its content; either field
 * may be null.
 */
package com.oplus.pay.platform.sdk.api

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect
import java.io.Serializable

/**
 * @desc Push message content
 **/
@Keep
data class PayPushData(
    val payMsgType: String?,
    val payMsgContent: String?
) : Serializable{

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}

/*
 * Holds a process token, its expiry time, the user id MD5 (defaulting to empty) and the user's
 * optional quick pay response.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

/**
 * 生成processToken并获取用户支付方式
 */
@Keep
class ProcessTokenAndUserResponse(
    val processToken: String,
    val expireTime: Long,
    var userIdMd5: String = "",
    val userFastPay: FastPayTypeResponse?,
) {
    companion object {
        @Keep
        @Transient
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}

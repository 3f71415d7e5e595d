/*
 * Holds the user's login ID, which may be absent.
 */
package com.oplus.pay.channel.model.response

import androidx.annotation.Keep

@Keep
data class WalletInfo (
    // 用户登录ID
    val userLoginId:String?
    )

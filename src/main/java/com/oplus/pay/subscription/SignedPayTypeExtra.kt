package com.oplus.pay.subscription

import androidx.annotation.Keep

import java.io.Serializable

/**
 * @description: 签约信息类型
 */

@Keep
class SignedPayTypeExtra(
    var payType: String,
    var country: String?,
    var frontName: String?,
    var icon: String?,
    var userId: String?,
    var bindTime: String?,
    var unbindId: String?,
    var channelAppPackage: String?,
    var bankCardFrontName: String?,
    var bankCardIcon: String?,
    val bankCardFrontUrl: String?,
    val darkIcon: String?,
) : Serializable

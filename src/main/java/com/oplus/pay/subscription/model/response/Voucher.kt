/*
 * Serializable voucher data in which amounts, counts and flags such as usable are strings, while
 * showType and index are integers that default to 0.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Voucher(
        var id: String?,
        val type: String,
        val minConsume: String,
        val maxConsume: String,
        val vouCount: String,
        val discount: String,
        val usableAmt: String,
        var usable: String,
        var showType: Int = 0,
        val usableTime: String?,
        val isOverStriking: String,
        var index: Int = 0,
        val vipConfigId: String? = "",
        val tips: String = "",
        // 是否已领取
        var isRecived: Boolean = false,
        // 游戏配置ID
        var gameConfigId: String? = "",
        var name: String? = "",
        val tagInfo: VoucherTagInfo? = null,
        val unusableDesc: String? = ""
) : Serializable

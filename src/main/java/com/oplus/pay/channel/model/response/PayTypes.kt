/*
 * Gson-mapped payment-type response holding the channel list, how many to expose (3 unless set),
 * user bindings, fold groups and quick-pay data.
 */
package com.oplus.pay.channel.model.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Kept so shrinking leaves the field names Gson matches.
 */
@Keep
data class PayTypes(
    var payTypeList: List<Channel>, var exposeNum: Int = 3,
    @SerializedName("userBindInfoList") var userBindPayInfo: List<UserBindInfo>? = null,
    var foldList: List<FoldInfo>? = null,
    // 上次使用支付方式
    val lastPayType: String? = null,
    // 就近支付暴露数量
    val quickPayExposeNum: Int? = null,
    // 就近支付用户绑定信息
    val userBindQuickPayInfoList: List<UserBindQuickPayInfo>? = null
)

/*
 * Holds a list of payment channels, with exposure counts that default to three when omitted.
 */
package com.oplus.pay.channel.model.response

import androidx.annotation.Keep

@Keep
data class V2PayTypes(

    var exposeNum: Int = 3,

    //免密展示数量
    var freePwdExposeNum: Int = 3,

    //支付类型组合列表
    var payTypeList: List<V2Channel>,

    val paymentFoldInfoList:  List<PaymentFoldInfoList>?
)

package com.oplus.pay.marketing.model.request

import androidx.annotation.Keep

/**
 * 营销开关参数
 */
@Keep
data class ModuleSwitchParam constructor(val combineInfo: Boolean = false,
                                         val speakerInfo: Boolean? = null,
                                         val cashierFooter: Boolean? = null,
                                         val cashierPayType: Boolean? = null,// 是否开启支付方式
                                         val retentionPopup: Boolean? = null// 是否开启挽留弹窗
                                         )

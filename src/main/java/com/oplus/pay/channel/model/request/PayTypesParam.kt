/*
 * Holds optional string query parameters and the isUseNetData flag; bizExtra only goes to
 * BaseBizParam and is not kept as a property here.
 */
package com.oplus.pay.channel.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

/**
 * Every field defaults to null or false except bizExtra, so callers name only what they set.
 */
@Keep
class PayTypesParam(

    val accountExist: String? = null,

    val renewal: String? = null,

    val renewProductCode: String? = null,

    val acrossScreen: String? = null,

    val currencySystem: String? = null,

    /**
     * 应用的package name
     */
    val packageName: String? = null,

    /**
     * 平台
     */
    val platform: String? = null,

    val price: String? = null,

    val isUseNetData: Boolean = false,

    bizExtra: BizExt,

    val currency: String? = null,

    val tradeType: String? = null) : BaseBizParam(bizExtra)

/*
 * Bundles the token, partner, channel, country, currency and order codes with dialog texts, and
 * implements Serializable so it can be serialized as one object.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The five trailing fields have defaults, so callers may omit them, and token can also be
 * reassigned.
 */
@Keep
data class OpenFingerPayExtra(
        // 用户token
        var token: String?,
        // 合作商编码
        val partnerCode: String?,
        // 支付通道编码
        val paymentCode: String?,
        /**
         * 国家编码
         */
        val countryCode: String?,
        /**
         * 币种
         */
        val currencyCode: String?,
        val processToken: String?,

        //子订单号
        var subProcessToken: String? = "",

        // 提示框标题
        var title: String? = "",
        // 提示框内容
        var desc: String? = "",
        //正面按钮文案
        var positiveButtonDesc: String? = "",
        //反面按钮文案
        var nagativeButtonDesc: String? = ""
) : Serializable {

}

/*
 * Carries the inputs for a password-free signing as a serializable data class, and
 * FreePwdSignRequest copies most of these fields into a signed request.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import java.io.Serializable

/**
 * signEntrance and signScene default to an empty string, not null, while the two tickets default
 * to null. channelRouteId has no default but follows defaulted parameters, so callers must pass
 * every argument or name channelRouteId.
 */
@Keep
data class FreePwdSignParam constructor(

    /**
     * 询价订单编号
     */
    val processToken: String,

    /**
     * 商户密码方式的code
     */
    val paymentCode: String?,

    /**
     * 支付场景
     */
    val paymentScene: String,

    /**
     * 销售产品码
     */
    val paymentProductCode: String,

    /**
     * 商户订单号
     */
    val partnerOrder: String,

    /**
     * 国家码
     */
    val countryCode: String,

    /**
     * 币种
     */
    val currencyCode: String?,

    /**
     * 平台
     */
    val platform: String?,

    /**
     * 交易完成后跳转的 URL
     */
    val returnUrl: String,

    /**
     * 二次验证信息
     */
    var validationInfo: ValidationInfo?,

    /**
     * 实名制信息
     */
    var userRealNameInfo: UserRealNameInfo?,

    /**
     * 银行卡信息
     */
    var bankCardInfo: BankCardInfo?,

    /* 验证和渠道参数 */

    /**
     * 指纹票据
     */
    var fingerprintTicket: String? = null,

    /**
     * 行为票据
     */
    var captchaTicket: String? = null,

    /**
     * 签约入口
     */
    var signEntrance: String? = "",

    /**
     * 签约场景
     */
    var signScene: String? = "",

    /**
     * 渠道内容id
     */
    val channelRouteId: String?
) : Serializable

/*
 * Collects the inputs for a sign request: partner order, renewal product, app package, currency,
 * amount, notify URLs and optional risk-control tickets, and passes bizExt to BaseBizParam.
 * SignRequest reads these fields, together with bizExt's process token, partner code, country,
 * partner order and screen type, and copies them into a signed request.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.biz.model.ChannelBizExt

/**
 * fingerprintTicket, captchaTicket, ticketValidateType, channelBizExt and tradeType are var with
 * null defaults, so they can be set after construction. bizExt is only a constructor argument and
 * is handed to the superclass.
 */
@Keep
class SignInfo(
    //第三方承载方，用于区分第三方应用
    val thirdPartId: String?,
    val renewProductCode: String,
    val signPartnerOrder: String,
    val appPackage: String,
    val appVersion: String?,
    val payType: String,
    val signNotifyUrl: String,
    /**
     * ISO Code，币种，如：CNY、USD
     */
    val currency: String,
    val transType: String,
    //用户对应 APP 的用户 Id
    val subUserId: String?,
    val subUserName: String?,
    //单位：分
    val amount: String?,
    //商品标题
    val subject: String?,
    //商品描述
    val desc: String?,
    //支付结果异步通知地址
    val payNotifyUrl: String?,
    val platform: String,
    val appSubPackage: String?,
    val virtualAssets: VirtualAssets?,
    //币种和汇率 用于币种与汇率的一致性校验
    val currencySystem: String?,
    //验证码票据.支持手机验证码，短信验证码，邮件验证码
    val ticketNo: String? = null,
    // 指纹，用于渠道风控
    var fingerprintTicket: String? = null,
    //SDK验证码返回的验证ticket，用于渠道风控
    var captchaTicket: String? = null,
    var ticketValidateType: String? = null,
    // 渠道扩展字段
    var channelBizExt: ChannelBizExt?=null,
    //交易类型
    var tradeType:String? =null,
    bizExt: BizExt
) : BaseBizParam(bizExt)

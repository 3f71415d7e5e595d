/*
 * Describes one order for the payment flow: product, amount and currency data, app identity, card,
 * channel and verification details, plus optional nested objects such as virtual assets, combined
 * orders and channel routing. Most fields are var, so tickets, bind ids, route info and similar
 * values can be set after construction. The bizExt goes to BaseBizParam, and toString renders the
 * whole object as JSON.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.BizHelper
import com.oplus.pay.biz.CashierShowType
import com.oplus.pay.biz.PaymentScene
import com.oplus.pay.biz.PaymentType
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.biz.model.ChannelBizExt
import com.oplus.pay.order.model.response.ChannelRouteInfo
import signing.annotation.Unsigned as Sensitive
import json.GsonHolder

/**
 * Defaults are evaluated on each construction. When paymentProductCode is omitted,
 * BizHelper.instance.getAppCashierCode() is called. paymentType, cashierShowType and paymentScene
 * take the type of NORMAL_PAY, NORMAL and APP_PAY. Three display fields start as empty strings,
 * not null.
 */
@Keep
class OrderInfo(
        val type: Int,   //订单类型
        payType: String, //支付类型
        val goodsType: String, //商品类型
        val platform: String, // 平台类型

        amount: String?,    //支付金额
        val productName: String, //商品名称，不能为空
        val productDesc: String, //商品简介，不能为空

        val notifyUrl: String, //商户接收支付应答的地址，不能为空
        val currencyCode: String?,
        val currencyName: String?,
        val source: String?,

        val appPackage: String, //所属应用包名，不能为空
        val appVersion: String?,//调取者应用的版本
        val appSubPackage: String?, //子包名
        val appId: String?, //App ID

        partnerSign: String?, //商户方的签名数据
        channelId: String?, //渠道ID

        val factor: String?, // 抵扣比例
        val discountCode: String?, // 优惠券code

        val acqAddonData: String?, // 渠道扩展字段
        val attach: String?, // 附加信息

        val ext: String?, //商户扩展字段

        val virtualAssets: VirtualAssets? = null,
        val price: String?,
        val count: Int?,
        //聚合交易
        val combineOrder: CombineOrder? = null,
        val token: String?,

        // 充值卡
        var rechargeCard: RechargeCard? = null,
        // 银行卡
        var bankCard: BankCard? = null,
        var extraInfo: String?,
        var ticketNo: String? = null,


        val channel: String? = null,

        /**
         * 支付方式
         */
        var paymentType: String = PaymentType.NORMAL_PAY.type,
        /**
         * 免密验证信息
         */
        var freePwdInfoSigned: String? = "",
        /**
         * 收银台上显示的商品描述信息
         */
        var showProductDesc: String? = "",
        var paymentName: String? = "",
        /**
         * 美元价格
         */
        var priceUSD: String? = null,
        /**
         * 是否使用充值卡
         */
        var usingRechargeCard: Boolean = false,
        /**
         * 用户填写的手机号
         */
        var mobileNum: String? = null,
        /**
         * 用户选择的手机号前缀
         */
        var mobileNumPre: String? = null,
        var channelBizExt: ChannelBizExt? = null,
        var transType: String? = null,
        var fingerprintTicket: String? = null,
        var captchaTicket: String? = null,
        var cashierShowType: String? = CashierShowType.NORMAL.type,
        var ticketValidateType: String? = null,
        var bindId: String? = null,
        var bankBindId: String? = null,
        @field:Sensitive
        var authInfo: PayAuthInfo? = null,

        //渠道路由
        var channelRouteInfo: ChannelRouteInfo? = null,

        //银行卡信息
        var bankCardInfo: BankCardInfo? = null,

        //用户实名信息
        var userRealNameInfo: UserRealNameInfo? = null,

        //绑定渠道
        val bindChannelList: List<BindChannelInfo>? = null,


        //支付产品码
        var paymentProductCode: String =BizHelper.instance.getAppCashierCode(),

        //网站返回地址
        var returnUrl : String? = null,
        var tradeType :String? = null,
        //快捷支付缓存信息
        val quickPayCacheInfo: QuickPayCacheInfo? = null,
        /**
         * 支付场景
         */
        var paymentScene: String = PaymentScene.APP_PAY.type,
        bizExt: BizExt
) : BaseBizParam(bizExt) {

    // payType arrives as a plain constructor parameter and is re-declared here as a mutable
    // property; the setter stores the given value unchanged, with no check or conversion.
    var payType: String = payType
        set(value) {
            field = value
        }
    // amount, partnerSign and channelId follow the same pattern: plain constructor parameters
    // copied into mutable properties, so each starts with the passed value, which may be null.
    var amount: String? = amount
    var partnerSign: String? = partnerSign
    var channelId: String? = channelId

    // Returns GsonHolder.toJson(this), so logging or string templates show the order as JSON
    // instead of the default class name and hash.
    override fun toString(): String = GsonHolder.toJson(this)
}

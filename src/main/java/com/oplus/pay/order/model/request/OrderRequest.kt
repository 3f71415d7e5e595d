/*
 * Builds a signed order request from an OrderInfo. The public constructor copies payment, product,
 * app and channel fields into this object, then calls sign(this) as its last step. Nullable
 * sources are copied with ?.run or ?.let, so a missing value keeps the field's default. A missing
 * nested object stays uninitialized instead. The nested objects carry the Unsigned annotation,
 * imported here under the name Nested.
 */
package com.oplus.pay.order.model.request

import android.text.TextUtils
import androidx.annotation.Keep
import signing.annotation.Unsigned as Nested
import signing.SignedRequest

@Keep
class OrderRequest : SignedRequest<OrderRequest> {
    @Nested
    lateinit var bankCard: BankCard

    @Nested
    lateinit var combineOrder: CombineOrder

    lateinit var goodsType: String

    lateinit var notifyUrl: String

    @Nested
    lateinit var rechargeCard: RechargeCard

    @Nested
    lateinit var virtualAssets: VirtualAssets

    lateinit var partnerCode: String

    lateinit var processToken: String

    /**
     * Defaults to "0", but the constructor always replaces it with orderInfo.amount.
     */
    private var amount: String? = "0"

    lateinit var country: String

    lateinit var payType: String

    var price: String? = "0"

    var count: Int? = 0

    /**
     * Stays "N" unless bizExt.remember is non-null.
     */
    var remember: String = "N"

    var returnUrl: String? = ""

    lateinit var productName: String

    lateinit var screenInfo: String

    lateinit var productDesc: String

    var currencySystem: String? = null

    var partnerOrder: String? = null

    var currencyCode: String? = null

    var currencyName: String? = null

    var source: String? = null

    var appPackage: String? = null

    var appSubPackage: String? = null

    var appVersion: String? = null

    var appId: String? = null

    var partnerSign: String? = null

    var channelId: String? = null

    var factor: String? = null

    var discountCode: String? = null

    var acqAddonData: String? = null

    var attach: String? = null

    var ext: String? = null

    var token: String? = null

    lateinit var platform: String

    var channel: String? = null

    var ticketNo: String? = null

    var paymentType: String? = null

    var priceUSD: String? = null

    var usingRechargeCard: Boolean = false

    var mobileNum: String? = null

    var mobileNumPre: String? = null

    var fingerprintTicket: String? = null

    var captchaTicket: String? = null

    var cashierShowType: String? = null

    var ticketValidateType: String? = null

    var bindId: String? = null

    @Nested
    var authInfo: PayAuthInfo? = null

    /**
     * Being private, this constructor can only be reached through the OrderInfo constructor below,
     * which is the one path that calls sign.
     */
    @Keep
    private constructor() : super()

    var channelRouteId: String? = null

    constructor(orderInfo: OrderInfo) : this() {
        processToken = orderInfo.bizExt.processToken
        payType = orderInfo.payType
        // Only type 1 allows COCOIN_ALLOWED. Type 0 and any other value, such as 5, fall back to
        // CASH.
        currencySystem =
            when (orderInfo.type) {
                0 -> "CASH"
                1 -> "COCOIN_ALLOWED"
                else -> "CASH"
            }
        goodsType = orderInfo.goodsType
        platform = orderInfo.platform
        partnerCode = orderInfo.bizExt.partnerCode
        partnerOrder = orderInfo.bizExt.partnerOrder
        amount = orderInfo.amount
        productName = orderInfo.productName
        productDesc = orderInfo.productDesc
        notifyUrl = orderInfo.notifyUrl
        currencyCode = orderInfo.currencyCode
        currencyName = orderInfo.currencyName
        source = orderInfo.source
        appPackage = orderInfo.appPackage
        appSubPackage = orderInfo.appSubPackage
        appVersion = orderInfo.appVersion
        appId = orderInfo.appId
        partnerSign = orderInfo.partnerSign
        channelId = orderInfo.channelId
        factor = orderInfo.factor
        discountCode = orderInfo.discountCode
        acqAddonData = orderInfo.acqAddonData
        attach = orderInfo.attach
        ext = orderInfo.ext
        // If orderInfo.virtualAssets is null, this lateinit field is never set, and reading it
        // throws UninitializedPropertyAccessException. The same holds for bankCard, combineOrder
        // and rechargeCard.
        orderInfo.virtualAssets?.run {
            virtualAssets = this
        }

        orderInfo.bankCard?.apply {
            // clear the card's own bindId before attaching it
            bindId = null
            bankCard = this
        }

        // Assigned directly, not through ?.run, so a null in orderInfo replaces the "0" and 0
        // defaults with null.
        price = orderInfo.price
        count = orderInfo.count
        screenInfo = orderInfo.bizExt.screenType
        orderInfo.combineOrder?.let { combineOrder = it }
        orderInfo.token?.run {
            token = this
        }
        country = orderInfo.bizExt.countryCode
        orderInfo.rechargeCard?.run {
            rechargeCard = this
        }
        orderInfo.channel?.run {
            channel = this
        }

        orderInfo.ticketNo?.run {
            ticketNo = this
        }

        orderInfo.paymentType?.run {
            paymentType = this
        }

        orderInfo.priceUSD?.run {
            priceUSD = this
        }

        usingRechargeCard = orderInfo.usingRechargeCard

        orderInfo.bizExt.remember?.run {
            remember = this
        }

        orderInfo.channelBizExt?.phone?.run {
            mobileNum = this
        }

        orderInfo.channelBizExt?.mobileNumPre?.run {
            mobileNumPre = this
        }

        orderInfo.fingerprintTicket?.run {
            fingerprintTicket = this
        }

        orderInfo.captchaTicket?.run {
            captchaTicket = this
        }

        orderInfo.cashierShowType?.run {
            cashierShowType = this
        }

        orderInfo.ticketValidateType?.run {
            ticketValidateType = this
        }

        // Assigned directly, so a null channelBizExt or channelScheme replaces the "" default with
        // null.
        returnUrl = orderInfo.channelBizExt?.channelScheme

        // TextUtils.isEmpty treats null and "" alike. orderInfo.bindId wins over bankBindId. For
        // example, bindId "" with bankBindId "B1" gives "B1". If both are empty, bindId keeps its
        // null default.
        if (!TextUtils.isEmpty(orderInfo.bindId)) {
            bindId = orderInfo.bindId
        } else if (!TextUtils.isEmpty(orderInfo.bankBindId)) {
            bindId = orderInfo.bankBindId
        }

        authInfo = orderInfo.authInfo

        channelRouteId = orderInfo.channelRouteInfo?.channelRouteId

        // Runs after every assignment above, so all fields are already set when sign is called.
        sign(this)
    }
}

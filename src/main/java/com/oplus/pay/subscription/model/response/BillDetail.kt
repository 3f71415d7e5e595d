/*
 * Models one row of a bill list, which is either a transaction or a month heading. The long
 * constructor fills the merchant, payment, time, status and amount fields, and every amount stays
 * a string with no parsing here. The one-argument constructor leaves all of those null and records
 * only the heading month. A non-null titleMonth can therefore come only from the heading
 * constructor, so a reader can check it to tell a heading from a transaction when the heading
 * month itself is non-null.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class BillDetail {

    /**
     * 商户名称
     */
    val merchantName: String?

    /**
     * 商户ICON
     */
    val icon: String?

    /**
     * 详情 header ICON
     */
    val detailIcon: String?

    /**
     * 订单号
     */
    val payReqId: String?

    /**
     * 实际支付金额
     */
    val amount: String?

    /**
     * 原始账单金额（账单原始金额）
     */
    val originalAmount: String?

    /**
     * 实际退款金额（退至原付款通道）
     */
    val channelRefundAmount: String?

    /**
     * 线下退款金额
     */
    val offlineRefundAmount: String?

    /**
     * 协约方（应用名称）
     */
    val appName: String?

    /**
     * 支付方式编码
     */
    val paymentCode: String?

    /**
     * 支付方式名称
     */
    val paymentName: String?

    /**
     * 交易时间（展示用）
     */
    val transactionTime: String?

    /**
     * 交易时间
     */
    val transactionDateTime: String?

    /**
     * 交易时间戳
     */
    val transactionTimestamp: Long?

    /**
     * 交易状态（枚举）
     */
    val transactionStatus: String?

    /**
     * 交易状态描述
     */
    val transactionStatusDesc: String?

    /**
     * 购买内容（商品名称)
     */
    val productsName: String?

    /**
     * 订单总价
     */
    val orderAmount: String?

    /**
     * 优惠码优惠金额
     */
    val promotionDiscountAmount: String?

    /**
     * 可币（扣款金额）
     */
    val kebiDeductAmount: String?

    /**
     * 优惠券（扣款金额）
     */
    val voucherDeductAmount: String?

    /**
     * 信用卡（扣款金额）
     */
    val creditDeductAmount: String?

    /**
     * 可币（退款金额）
     */
    val kebiRefundAmount: String?

    /**
     * 优惠券（退款金额）
     */
    val voucherRefundAmount: String?

    /**
     * 信用卡（退款金额）
     */
    val creditRefundAmount: String?

    /**
     * 分组标题年月，仅由标题构造函数设置
     */
    private var billTitleMonth: String? = null

    /**
     * Read-only view of billTitleMonth. The private backing var is written only in the heading
     * constructor, so it stays null for every transaction row.
     */
    val titleMonth:String?
        get() = billTitleMonth

    /**
     * Arguments are positional and all but transactionTimestamp are String?, so swapping two
     * amounts still compiles. Keep calls in the exact parameter order.
     */
    constructor(
        merchantName: String?,
        icon: String?,
        detailIcon: String?,
        payReqId: String?,
        amount: String?,
        originalAmount: String?,
        channelRefundAmount: String?,
        offlineRefundAmount: String?,
        appName: String?,
        paymentCode: String?,
        paymentName: String?,
        transactionTime: String?,
        transactionDateTime: String?,
        transactionTimestamp: Long?,
        transactionStatus: String?,
        transactionStatusDesc: String?,
        productsName: String?,
        orderAmount: String?,
        promotionDiscountAmount: String?,
        kebiDeductAmount: String?,
        voucherDeductAmount: String?,
        creditDeductAmount: String?,
        kebiRefundAmount: String?,
        voucherRefundAmount: String?,
        creditRefundAmount: String?
    ) {
        this.merchantName = merchantName
        this.icon = icon
        this.detailIcon = detailIcon
        this.payReqId = payReqId
        this.amount = amount
        this.originalAmount = originalAmount
        this.channelRefundAmount = channelRefundAmount
        this.offlineRefundAmount = offlineRefundAmount
        this.appName = appName
        this.paymentCode = paymentCode
        this.paymentName = paymentName
        this.transactionTime = transactionTime
        this.transactionDateTime = transactionDateTime
        // transactionTimestamp is the only numeric field and may be null, separately from the
        // display text in transactionTime and transactionDateTime.
        this.transactionTimestamp = transactionTimestamp
        this.transactionStatus = transactionStatus
        this.transactionStatusDesc = transactionStatusDesc
        this.productsName = productsName
        this.orderAmount = orderAmount
        this.promotionDiscountAmount = promotionDiscountAmount
        this.kebiDeductAmount = kebiDeductAmount
        this.voucherDeductAmount = voucherDeductAmount
        this.creditDeductAmount = creditDeductAmount
        this.kebiRefundAmount = kebiRefundAmount
        this.voucherRefundAmount = voucherRefundAmount
        this.creditRefundAmount = creditRefundAmount
    }

    /**
     * Delegates with exactly 25 nulls, one per parameter of the full constructor, so adding a
     * parameter there requires adding a null here. Delegation runs first, and the null initializer
     * of billTitleMonth runs with it, so the assignment in this body is the value that remains.
     */
    constructor(billTitleMonth:String?): this(null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null){
        this.billTitleMonth = billTitleMonth
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

/*
 * Holds the LiveData for a deduction screen and formats and computes the amounts shown in it. Each
 * getter below hands out its backing MutableLiveData itself, so any holder of this view model can
 * both post values and observe them. The two format methods turn an amount string in fen into
 * two-decimal text. computeRemainingAmount subtracts the discounts and deductions from the order
 * amount and returns fen. The two track methods pass their arguments unchanged to the
 * DeductionTracker owned here.
 */
package com.oplus.pay.trade.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.oplus.pay.trade.DeductionExtra
import com.oplus.pay.trade.usecase.DeductionTracker
import com.oplus.pay.basic.util.ui.SpanUtils

import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * 抵扣共享ViewModel
 */
class DeductionViewModel : ViewModel() {

    /**
     * One tracker per view model instance, used only by the two track methods.
     */
    private val deductionTracker = DeductionTracker()
    private val creditAmountText = MutableLiveData<String?>()
    private val coinDeductionValue = MutableLiveData<Int?>()
    private val creditDeductionValue = MutableLiveData<Int?>()
    private var kebiAmountText = MutableLiveData<String?>()
    private var remainingAmount = MutableLiveData<Int?>()
    private var coinDeductionText = MutableLiveData<String?>()
    private var creditDeductionText = MutableLiveData<String?>()
    private var totalText = MutableLiveData<String?>()
    private var deductionTitle = MutableLiveData<String?>()
    private var kebiDeductionValue = MutableLiveData<Int?>()
    private val deductionExtra = MutableLiveData<DeductionExtra?>()
    /**
     * payEnabled and couponEnabled start as true, while every other holder here starts with no
     * value until something posts one.
     */
    private var payEnabled = MutableLiveData<Boolean?>(true)
    private var couponEnabled = MutableLiveData<Boolean?>(true)

    fun trackKecoinDeductClick(extra: DeductionExtra?, chooseText: String) {
        deductionTracker.trackKecoinDeductClick(extra, chooseText)
    }

    fun trackKecoinDeductFail(extra: DeductionExtra?, failReason: String) {
        deductionTracker.trackKecoinDeductFail(extra, failReason)
    }

    val totalTextObservable: MutableLiveData<String?>
        /**
         * 金额总计
         *
         * @return LiveData
         */
        get() = totalText

    val deductionTitleObservable: MutableLiveData<String?>
        /**
         * 抵扣标题
         *
         * @return LiveData
         */
        get() = deductionTitle

    val creditAmountTextObservable: MutableLiveData<String?>
        /**
         * 抵扣券金额
         *
         * @return LiveData
         */
        get() = creditAmountText

    /**
     * The amount is divided by currencyPrecision, then by 100 to two places with ROUND_DOWN, and
     * formatted as "0.00". For example, "12345" with precision 10 gives 1234.5, then 12.345, which
     * is cut to 12.34. The first division has no scale, so it throws ArithmeticException when the
     * quotient does not terminate or the precision is zero. A non-numeric string throws
     * NumberFormatException.
     */
    fun formatCreditAmount(creditAmount: String, currencyPrecision: Int): String {
        val convertedAmount: BigDecimal = BigDecimal(creditAmount)
            .divide(BigDecimal(currencyPrecision))
            .divide(BigDecimal("100.0"), 2, BigDecimal.ROUND_DOWN)
        // The two-decimal value is passed through a Float before DecimalFormat, which then applies
        // its default HALF_EVEN rounding to the float.
        val floatValue: Float = convertedAmount.toFloat()
        val decimalFormat = DecimalFormat("0.00")
        val span = SpanUtils()
        span.append(decimalFormat.format(floatValue))
        return span.create().toString()
    }

    val coinDeductionValueObservable: MutableLiveData<Int?>
        /**
         * 可币抵扣金额, 单位：分
         *
         * @return LiveData
         */
        get() = coinDeductionValue

    val creditDeductionValueObservable: MutableLiveData<Int?>
        /**
         * 抵扣券抵扣金额, 单位：分
         *
         * @return LiveData
         */
        get() = creditDeductionValue

    val creditDeductionTextObservable: MutableLiveData<String?>
        /**
         * 抵扣券抵扣金额文案
         *
         * @return LiveData
         */
        get() = creditDeductionText

    val coinDeductionTextObservable: MutableLiveData<String?>
        /**
         * 可币抵扣金额文案
         *
         * @return LiveData
         */
        get() = coinDeductionText

    val deductionExtraObservable: MutableLiveData<DeductionExtra?>
        /**
         * 抵扣信息
         *
         * @return LiveData
         */
        get() = deductionExtra

    /**
     * The amount is in fen and is divided by 100 to two places with HALF_UP, then formatted as
     * "0.00". For example, "199" gives "1.99" and "1234.5" gives 12.345, which rounds to "12.35".
     */
    fun formatKebiAmount(kebiAmount: String): String {
        val kebiReal: BigDecimal = BigDecimal(kebiAmount).divide(BigDecimal("100.0"), 2, BigDecimal.ROUND_HALF_UP)
        val floatValue: Float = kebiReal.toFloat()
        val df = DecimalFormat("0.00")
        val span = SpanUtils()
        span.append(df.format(floatValue))
        return span.create().toString()
    }

    /**
     * 计算剩余应付， 单位：分
     *
     * @param amount 支付金额， 单位：元
     * @param couponDiscount 通用券优惠金额， 单位：分
     * @param chargePackageDiscount 充值包优惠金额， 单位：分
     * @param coinDeduction 可币抵扣金额， 单位：分
     * @param creditDeduction 抵扣券抵扣金额， 单位：分
     * @return 剩余应付, 单位：分
     */
    fun computeRemainingAmount(
        amount: Float,
        couponDiscount: Int,
        chargePackageDiscount: Int,
        coinDeduction: String,
        creditDeduction: String,
    ): Int {
        // The Float goes through toString so that BigDecimal parses its short decimal form, not
        // its binary value. For example, 12.3f gives "12.3", and times 100 that is 1230.
        val price: BigDecimal = BigDecimal(amount.toString()).multiply(BigDecimal(100))
        // toInt drops any part of a fen, so an amount of 12.345 gives 1234.5 and then 1234.
        var result: BigDecimal = BigDecimal(price.toInt().toString()).subtract(BigDecimal(couponDiscount.toString()))
        result = result.subtract(BigDecimal(chargePackageDiscount.toString()))
        // Both deductions arrive as strings, so non-numeric text throws NumberFormatException
        // here.
        result = result.subtract(BigDecimal(coinDeduction))
        result = result.subtract(BigDecimal(creditDeduction))
        // The result can be negative. Converting through toString().toInt() throws if any operand
        // carried a fraction, such as "10.5". For example, amount 12.3 with coupon 100, package
        // 30, coin "200" and credit "0" gives 1230-100-30-200-0 = 900.
        return result.toString().toInt()
    }

    val remainingAmountObservable: MutableLiveData<Int?>
        /**
         * 剩余应付, 单位：分
         *
         * @return LiveData
         */
        get() = remainingAmount

    val kebiAmountTextObservable: MutableLiveData<String?>
        /**
         * 下方文案
         *
         * @return LiveData
         */
        get() = kebiAmountText

    val kebiDeductionValueObservable: MutableLiveData<Int?>
        /**
         * 可币抵扣金额
         *
         * @return LiveData
         */
        get() = kebiDeductionValue

    val payEnabledObservable: MutableLiveData<Boolean?>
        /**
         * 是否可以唤起支付
         *
         * @return LiveData
         */
        get() = payEnabled

    val couponEnabledObservable: MutableLiveData<Boolean?>
        /**
         * 是否可以选择优惠券
         *
         * @return LiveData
         */
        get() = couponEnabled
}

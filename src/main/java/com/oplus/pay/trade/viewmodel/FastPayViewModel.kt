/*
 * Holds the fast pay screen's LiveData state and wraps the order helpers. createOrderInfo and
 * buildSignInfo forward their arguments to PayActionUseCase, and startPay and signAndPay return
 * its LiveData for the screen to observe. handleResultCode is the only method with its own logic:
 * on a cancelled captcha it tells outcomes of the cancel, cancels the partner order and then calls
 * finish.
 */
package com.oplus.pay.trade.viewmodel

import android.app.Activity
import android.content.res.Configuration
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.order.model.request.OrderInfo
import com.oplus.pay.order.model.request.RechargeCard
import com.oplus.pay.order.model.request.SignInfo
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.safe.model.FingerPrintCode
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.usecase.DirectPayUseCase
import com.oplus.pay.trade.usecase.PayActionUseCase
import java.math.BigDecimal

/** State of the fast pay screen (/TradeCenter/fastPay); pay and sign go through PayActionUseCase as in the cashier. */
class FastPayViewModel : ViewModel() {
    /**
     * Like the other state fields it has no initial value, so reads made before the screen sets it
     * give null.
     */
    val payRequest = MutableLiveData<PayRequest>()
    val isFastPay = MutableLiveData<Boolean>()
    val defaultPayType = MutableLiveData<String>()
    /** The pay request id the server gave the order; outcomes and polling match it. */
    val payOrder = MutableLiveData<String>()

    /**
     * Across-screen only when the device is both in landscape and large; a landscape phone or a
     * portrait tablet gets full screen.
     */
    fun getPreLoadCashierType(activity: Activity): String =
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
            DeviceInfoHelper.isLargeScreen(activity)
        ) ScreenType.ACROSSSCREEN.type else ScreenType.FULLSCREEN.type

    /** The amount in whole cents, truncated. */
    fun getPayMethod(payRequest: PayRequest): String =
        BigDecimal(payRequest.mAmount.toString()).multiply(BigDecimal(100))
            .setScale(0, BigDecimal.ROUND_DOWN).toPlainString()

    fun getTransType(payRequest: PayRequest): String = DirectPayUseCase.getTransType(payRequest)

    /**
     * The builder's argument order differs from this method's: isCombineOrder and rechargeCard
     * follow userSelectedVoucher, and isFastPay comes before cashierShowType, followed by two
     * nulls and payRequest.userName.
     */
    fun createOrderInfo(
        payRequest: PayRequest, payType: String?, paymentType: String?, assets: V2Assets?,
        deductibleAmount: Float?, deductibleCoin: Float?, deductibleCoinAmount: Int,
        isCacheCombineOrder: Boolean, voucher: Voucher?, voucherCount: Int,
        combineOrderInfo: CombineOrderInfo?, userSelectedVoucher: Boolean, isCombineOrder: Boolean,
        rechargeCard: RechargeCard?, channel: V2Channel?, ticketNo: String?, screenType: String,
        transactionAmount: String?, orderType: OrderType, payProductCode: String?,
        cashierShowType: String?, isFastPay: Boolean
    ): OrderInfo = PayActionUseCase.buildOrderInfo(
        payRequest, payType, paymentType, assets, deductibleAmount, deductibleCoin,
        deductibleCoinAmount, voucher, voucherCount, combineOrderInfo, userSelectedVoucher,
        isCombineOrder, rechargeCard, channel, ticketNo, screenType, transactionAmount, orderType,
        payProductCode, isFastPay, cashierShowType, null, null, payRequest.userName
    )

    /**
     * Forwards to the sign builder in the same order it receives, with isFastPay as the last
     * argument.
     */
    fun buildSignInfo(
        payRequest: PayRequest, payType: String?, paymentType: String?, assets: V2Assets?,
        deductibleAmount: Float?, deductibleCoin: Float?, deductibleCoinAmount: Int,
        isCacheCombineOrder: Boolean, voucher: Voucher?, voucherCount: Int,
        combineOrderInfo: CombineOrderInfo?, userSelectedVoucher: Boolean, ticketNo: String?,
        screenType: String, transactionAmount: String?, orderType: OrderType,
        payProductCode: String?, isFastPay: Boolean
    ): SignInfo = PayActionUseCase.buildSignInfo(
        payRequest, payType, paymentType, assets, deductibleAmount, deductibleCoin,
        deductibleCoinAmount, voucher, voucherCount, combineOrderInfo, userSelectedVoucher,
        ticketNo, screenType, transactionAmount, orderType, payProductCode, isFastPay
    )

    /**
     * Returns PayActionUseCase's LiveData as it is; nothing is observed or stored here, so the
     * result reaches only the caller's observer.
     */
    fun startPay(orderType: OrderType, activity: Activity, orderInfo: OrderInfo): LiveData<Resource<String>> =
        PayActionUseCase.goPay(orderType, activity, orderInfo)

    fun signAndPay(activity: Activity, signInfo: SignInfo): LiveData<Resource<String>> =
        PayActionUseCase.goSignAndPay(activity, signInfo)

    /** A cancelled safety check (captcha) cancels the pay towards the caller and closes the screen. */
    fun handleResultCode(code: String?, payRequest: PayRequest, payType: String, finish: () -> Unit, activity: Activity) {
        // Only an exact text match with the captcha cancel code goes on; null or any other code
        // returns at once, without calling finish.
        if (code != FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString()) return
        // Outcomes are told first, with the cashier type worked out again from the activity's
        // current orientation and screen size, before the partner order is cancelled.
        OutcomesHelper.notifyCancel(
            OutcomesParam(
                channelId = payType, appPackage = payRequest.mPackageName,
                bizExt = BizExt(
                    payRequest.mCountryCode, payRequest.mPartnerId, payRequest.mPartnerOrder,
                    getPreLoadCashierType(activity), payRequest.processToken.orEmpty(), payRequest.mSource,
                    prePayToken = payRequest.prePayToken, appSubPackage = payRequest.mAttach
                )
            )
        )
        PayOrderFacade.cancelPartnerOrder(payRequest.mPartnerOrder)
        // finish runs last, after the outcome notice and the partner order cancel.
        finish()
    }
}

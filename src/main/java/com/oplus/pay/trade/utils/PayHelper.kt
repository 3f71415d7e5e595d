/*
 * Assembles a payment request from the cashier's selections in startPay. It picks the sign flow or
 * the plain order flow by orderType and prePayToken, then routes the resulting LiveData through
 * one observer. That observer clears the loading flag on SUCCESS or ERROR. On success it records
 * the ids, the contract code and the channel in PayActionViewModel and saves recovery data. On
 * error it starts account verification, opens the auth scene, or shows a toast. The result actions
 * and callbacks passed to observe are each given this helper.
 */
package com.oplus.pay.trade.utils

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.payment.ProcessRecoveryHelper
import app.widget.ErrorMessageHelper
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.OrderType
import com.oplus.pay.channel.model.response.V2Channel
import com.oplus.pay.marketing.model.response.CombineOrderInfo
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.subscription.ResultCallback
import com.oplus.pay.subscription.model.response.V2Assets
import com.oplus.pay.subscription.model.response.Voucher
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.usecase.PayActionUseCase
import com.oplus.pay.trade.viewmodel.PayActionViewModel
import org.json.JSONObject
import payment.PayErrorCodes
import java.lang.ref.SoftReference

/**
 * One press of the cashier's pay button: builds the order (or sign) info from what the cards hold,
 * sends it through PayActionUseCase, keeps the answer's ids in the view model, and on a risk or
 * auth code runs the account check or the child-account scene, which pay again with their ticket.
 */
class PayHelper(
    val payRequest: PayRequest,
    val activity: Activity,
    private val owner: LifecycleOwner,
    private val screenType: String,
    private val isPlaceSelected: Boolean,
    private val channel: V2Channel?,
    private val voucher: Voucher?,
    private val combineOrderInfo: CombineOrderInfo?,
    private val payAmount: String,
    private val payableAmount: Int,
    private val voucherCount: Int,
    private val useBalance: Boolean,
    private val voucherApplied: Boolean,
    private val assets: V2Assets?,
    private val coinAmount: Float?,
    private val creditAmount: Float?,
    private val productCode: String?,
    private val isLoading: MutableLiveData<Boolean>?,
    private val viewModel: PayActionViewModel
) {
    /**
     * Decided once, at construction: an mAutoRenew matching SIGN or SIGNANDPAY wins over recharge,
     * and anything else is a plain PAYMENT.
     */
    private val orderType = when {
        payRequest.mAutoRenew == OrderType.SIGN.ori -> OrderType.SIGN
        payRequest.mAutoRenew == OrderType.SIGNANDPAY.ori -> OrderType.SIGNANDPAY
        payRequest.isRecharge() -> OrderType.RECHARGE
        else -> OrderType.PAYMENT
    }

    fun getScreenType(): String = screenType

    /**
     * Empty when there is no channel, so callers get "" rather than null.
     */
    fun getPaymentCodeOf(): String = channel?.paymentCode.orEmpty()

    /** Starts the pay and returns the pay type it went out with. */
    fun startPayment(ticket: String?): String {
        startPay(ticket)
        return getPaymentCodeOf()
    }

    fun startPay(ticket: String?, validateType: String? = null) {
        // Set before building; only a SUCCESS or ERROR seen in observe sets it back to false.
        isLoading?.value = true
        val payType = channel?.paymentCode
        // Until the coin sheet answers, the coins are the balance, as the cashier's calculation sends them.
        val coins = if (useBalance) coinAmount ?: assets?.cocoinInfo?.balance?.toFloat() ?: 0f else 0f
        // The sign flow runs only for SIGN or SIGNANDPAY orders that have no prePayToken; with a
        // prePayToken even a sign order goes through buildOrderInfo. coins.toInt() truncates, so
        // 12.9 coins send 12 as the coin count.
        if (orderType != OrderType.PAYMENT && orderType != OrderType.RECHARGE && payRequest.prePayToken.isNullOrEmpty()) {
            val signInfo = PayActionUseCase.buildSignInfo(
                payRequest, payType, payAmount, assets, coins, creditAmount, coins.toInt(), voucher, voucherCount,
                combineOrderInfo, voucherApplied, ticket, screenType, payAmount, orderType, productCode
            ).apply { ticketValidateType = validateType }
            // safeTip is a factory: it is called only on a retry-code error, with that error
            // Resource, to make the action handed to account verification.
            observe(PayActionUseCase.goSignAndPay(activity, signInfo), { SignAndPayResultAction(this, it, signInfo) },
                SignAndDradaRelCallback(this), SignAndPayDismissCallback(this))
        } else {
            val orderInfo = PayActionUseCase.buildOrderInfo(
                payRequest, payType, payAmount, assets, coins, creditAmount, coins.toInt(), voucher, voucherCount,
                combineOrderInfo, voucherApplied, isPlaceSelected, null, channel, ticket, screenType, payAmount,
                orderType, productCode, cacheInfo = null, extInfo = null
            ).apply { ticketValidateType = validateType }
            observe(PayActionUseCase.goPay(orderType, activity, orderInfo), { GoPayResultAction(this, it, orderInfo) },
                GoDradaRelCallback(this, getPaymentCodeOf(), orderInfo), GoPayDismissCallback(this))
        }
    }

    private fun observe(
        result: LiveData<Resource<String>>,
        safeTip: (Resource<String>) -> () -> Unit,
        dradaRel: (PayRequest, String?, String?, String?) -> Unit,
        dismiss: (PayRequest, OrderType, String, String?) -> Unit
    ) {
        // Observed on owner, so each startPay call adds a new observer on a fresh LiveData, and
        // emissions stop once owner is destroyed.
        result.observe(owner) {
            when (it.status) {
                Status.SUCCESS -> {
                    isLoading?.value = false
                    // Null or empty data becomes an empty JSON object; text that is not JSON makes
                    // the JSONObject constructor throw.
                    val data = if (it.data.isNullOrEmpty()) JSONObject() else JSONObject(it.data!!)
                    // payRequestId is preferred, and payReqId is read only when the first is
                    // missing or empty. With neither, no id is stored and no recovery data is
                    // saved.
                    val id = data.optString("payRequestId").ifEmpty { data.optString("payReqId") }
                    if (id.isNotEmpty()) {
                        viewModel.setPayRequestId(id, payRequest)
                        // kept for a pay-result push that comes after the process is gone (PushBroadcastReceiver)
                        ProcessRecoveryHelper.savePaymentData(data.toString(), getPaymentCodeOf(), payRequest.mPackageName, id,
                            with(payRequest) { ProcessRecoveryHelper.PaymentRequestInfo(mCountryCode, mPartnerId, mPartnerOrder, processToken,
                                mSource, mProductName, prePayToken, mCurrencyCode, mToken, mPackageName, schemePackageName, mPayId, mAttach, userName) },
                            screenType, payAmount, productCode)
                    }
                    // contractCode is stored only when non-empty, while the channel code is stored
                    // on every success, even when it is empty.
                    data.optString("contractCode").takeIf { c -> c.isNotEmpty() }?.let { c -> viewModel.setContractCode(c, payRequest) }
                    viewModel.setChannelCode(getPaymentCodeOf(), payRequest)
                }
                Status.ERROR -> {
                    isLoading?.value = false
                    val code = it.code.orEmpty()
                    // Retry codes are checked first, then auth codes; any other code, an empty one
                    // included, only shows a toast.
                    if (PayErrorCodes.isRetryCode(code)) {
                        AccountVerifyHelper.startAccountVerify(
                            activity, payRequest.processToken.orEmpty(), payRequest.mToken.orEmpty(),
                            AccountVerifyHandler(SoftReference(activity), SoftReference(safeTip(it)), this)
                        )
                    } else if (PayErrorCodes.isAuthCode(code)) {
                        // The scene's answer calls dradaRel and then dismiss, both with the sign
                        // the scene returned.
                        AssetsHelper.openScene("pay", activity, payRequest.mPackageName, object : ResultCallback {
                            override fun onResult(code: String, msg: String, sign: String, serialNo: String?) {
                                dradaRel(payRequest, code, msg, sign)
                                dismiss(payRequest, orderType, getPaymentCodeOf(), sign)
                            }
                        })
                    } else {
                        ErrorMessageHelper.showErrorToast(it.code, it.message, PayErrorCodes.getCodes())
                    }
                }
                else -> {}
            }
        }
    }
}

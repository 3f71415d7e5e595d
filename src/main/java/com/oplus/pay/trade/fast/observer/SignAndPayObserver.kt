/*
 * Starts a sign-and-pay request once the hosting activity is created and turns each status update
 * from that request into UI and reporting work. On success it stores the returned pay order id and
 * uploads a trace event. On loading it passes the code to the view model's result handler. On
 * error it first lets a safe-sign tip handle the code. If the tip does not handle it, an
 * extra-verification code opens a scene whose callback either retries with a token or reports
 * cancel, and any other code reports `PAY_ERROR_NEXT` through `resultLiveData`.
 */
package com.oplus.pay.trade.fast.observer

import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.TransType
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.usecase.TradeTrackReporter
import com.oplus.pay.trade.utils.PayRequestCallback
import com.oplus.pay.trade.utils.ViewHelper
import com.oplus.pay.trade.viewmodel.TradeReportViewModel
import com.platform.usercenter.trace.rumtime.AutoTrace
import com.oplus.pay.trade.viewmodel.FastPayViewModel
import app.log.logEvent
import app.analytics.TradeTrackEvents
import payment.PayErrorCodes
import org.json.JSONObject

/**
 * Must be added as a lifecycle observer of a `ComponentActivity`. `showLoadingFun` runs at the
 * start of every attempt, including retries, while this class calls `dismissLoadingFun` only on
 * the error path.
 */
class SignAndPayObserver(
    val viewModel: FastPayViewModel,
    private val orderType: OrderType,
    private val payRequest: PayRequest,
    private val payType: String,
    private val showLoadingFun: () -> Unit,
    val dismissLoadingFun: () -> Unit,
    val staticViewModel: TradeReportViewModel
) : DefaultLifecycleObserver {
    /**
     * Assigned in `onCreate`. Any read before that, such as calling `signAndPay` earlier, throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var activity: ComponentActivity
    /**
     * Carries only the error codes `PAY_ERROR_CANCEL` and `PAY_ERROR_NEXT`; a successful result
     * never sets it. It is written with `.value`, so writes must happen on the main thread.
     */
    val resultLiveData = MutableLiveData<String>()


    /**
     * Runs the first attempt with no `afterCUCode`. Any owner that is not a `ComponentActivity` is
     * rejected with an exception, so the request never starts.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        if (owner is ComponentActivity) {
            // Must be assigned before `signAndPay` runs, because that method reads `activity`
            // immediately.
            activity = owner
        } else {
            throw IllegalArgumentException("SignAndPayObserver can only be used in ComponentActivity")
        }
        signAndPay(orderType, payRequest, payType)
    }

    private fun postPayError(errorCode: String) {
        // Setting `.value` dispatches to observers even if the same code was posted before.
        resultLiveData.value = errorCode
    }


    /**
     * `afterCUCode` is null on the first call and holds the verification token on a retry. Each
     * call builds a new request and attaches a new observer, so retries nest inside the error
     * callback.
     */
    private fun signAndPay(
        orderType: OrderType,
        payRequest: PayRequest,
        payType: String,
        afterCUCode: String? = null
    ) {
        showLoadingFun.invoke()
        val requestId = viewModel.getPayMethod(payRequest)
        val clientId = viewModel.getPreLoadCashierType(activity)
        val signKey = viewModel.getPayMethod(payRequest)
        // Falls back to "unknown" when the LiveData holds no value yet. The line below falls back
        // to false in the same way.
        val appLang = viewModel.defaultPayType.value ?: "unknown"
        val isBrandStyle = viewModel.isFastPay.value ?: false

        // The arguments are positional, so their order must match `buildSignInfo`. `afterCUCode`
        // is passed through here so that a retry carries the token. `body` is also handed to
        // `checkSafeSignTip` on error.
        val body = viewModel.buildSignInfo(
            payRequest,
            payType,
            requestId,
            null,
            null,
            null,
            0,
            false,
            null,
            0,
            null,
            false,
            afterCUCode,
            clientId,
            signKey,
            orderType,
            appLang,
            isBrandStyle
        )
        // The returned LiveData is observed at the end of this method, with `activity` as the
        // lifecycle owner.
        val ret = viewModel.signAndPay(activity, body)
        val registerCall: (Resource<String>) -> Unit = observeCallback@{ result: Resource<String> ->
            when (result.status) {
                Status.SUCCESS -> {
                    val content = result.data
                    // Null or empty data skips parsing. Non-empty text that is not valid JSON
                    // makes `JSONObject` throw. `optString` returns "" for a missing key, so
                    // `{"payReqId":"A"}` yields "A", and if both keys are missing the order id is
                    // "".
                    if (!content.isNullOrEmpty()) {
                        val jsonObject = JSONObject(content)
                        viewModel.payOrder.value = jsonObject.optString("payRequestId")
                            .ifEmpty { jsonObject.optString("payReqId") }
                    }
                    // Uploaded even when the data is empty. A null data, code or message becomes
                    // the string "null" through `toString()`.
                    AutoTrace.get()
                        .upload(
                            TradeTrackEvents.buildCreatePayOrderResultParams(
                                result.data.toString(), result.code.toString(),
                                result.message.toString(),
                                payRequest.mPartnerId,
                                payRequest.mCountryCode,
                                payRequest.mSource,
                                payRequest.mPartnerOrder,
                                payRequest.processToken
                                    ?: "",
                                payType,
                                if (TextUtils.isEmpty(payRequest.mToken)) "0" else "1",
                                payRequest.mCurrencyCode,
                                payRequest.mAmount.toString(),
                                payRequest.mPackageName, payRequest.mProductName,
                                viewModel.getPreLoadCashierType(activity),
                                payRequest.mAppVersion
                            )
                        )
                }

                // The loading indicator stays up here; only the error branch dismisses it.
                Status.LOADING -> viewModel.handleResultCode(result.code, payRequest, payType, { activity.finish() }, activity)
                Status.ERROR -> {
                    // Dismissed before any error handling, so every error path below starts with
                    // the loading indicator hidden.
                    dismissLoadingFun()
                    // A true result means the tip took over, and its lambda may run
                    // `handleResultCode` later. Processing of this result stops there.
                    val handle = ViewHelper.checkSafeSignTip(activity, result.code, result.message, body, "") {
                        viewModel.handleResultCode(result.code, payRequest,payType, { activity.finish() }, activity)
                    }
                    if (handle) {
                        return@observeCallback
                    }
                    // This code needs an extra verification step; a returned token resumes sign-and-pay with it.
                    if (PayErrorCodes.isAuthCode(result.code.orEmpty())) {
                        // The scene name depends on whether the transaction type is SIGN: "sign"
                        // for SIGN, "signandpay" for anything else.
                        val payName = if (viewModel.getTransType(payRequest) == TransType.SIGN.type) {
                            "sign"
                        } else "signandpay"

                        AutoTrace.get()
                            .upload(
                                TradeTrackEvents.buildChildAccountInterceptParams(
                                    result.data.toString(),
                                    result.code.toString(),
                                    result.message.toString(),
                                    payRequest.mPartnerId,
                                    payRequest.mPartnerOrder,
                                    payRequest.processToken ?: "",
                                    payRequest.mSource,
                                    viewModel.getPreLoadCashierType(activity),
                                    payType,
                                    "pay",
                                    payRequest.mCurrencyCode,
                                    payRequest.mAmount.toString(),
                                    payRequest.mPackageName,
                                    payRequest.mProductName,
                                    payRequest.mAppVersion
                                )
                            )
                        // Logs the interception with status code 0011 before the verification
                        // scene opens.
                        PayLogUtil.logEvent(TAG, LinkedHashMap<String, String>().apply {
                            putAll(
                                staticViewModel.buildRequestParams(
                                    payRequest, BizNode.TRANSACTION_CONFIRMATION.value,
                                    BizResult.ERROR.value,
                                    TransactionConfirmationStatusCodes.CODE_02_004_0011.statusCode
                                )
                            )
                            put(BizKeyType.KEY_BIZ_ERROR_MSG.value, "isFastSignPay= ${result.code}- ${result.message}")
                        })
                        // `PayRequestCallback` gets two lambdas. The first reports the
                        // verification result. The second decides whether to retry the payment or
                        // cancel it.
                        AssetsHelper.openScene(payName, activity, payRequest.mPackageName, PayRequestCallback(payRequest, orderType, payType, {
                            baseRequest: PayRequest,
                            transactionType: String?,
                            paymentMethodCode: String?,
                            payStatus: String? ->

                            AutoTrace.get()
                                .upload(
                                    TradeTrackEvents.buildChildAccountValidateResultParams(
                                        payStatus ?: "", transactionType ?: "", paymentMethodCode ?: "",
                                        baseRequest.mPartnerId,
                                        baseRequest.mPartnerOrder,
                                        baseRequest.processToken ?: "",
                                        baseRequest.mSource,
                                        viewModel.getPreLoadCashierType(activity),
                                        payType,
                                        "pay",
                                        baseRequest.mCurrencyCode,
                                        baseRequest.mAmount.toString(),
                                        baseRequest.mPackageName,
                                        baseRequest.mProductName,
                                        baseRequest.mAppVersion
                                    )
                                )

                            // An empty or null `payStatus` counts as ERROR and sends
                            // "transactionType - paymentMethodCode" as the message. For example,
                            // with a null status, type "x" and a null code, the message is "x -
                            // null"; any non-empty status gives SUCCESS and "".
                            TradeTrackReporter.reportTradeCreatePayOrderResult(
                                baseRequest.mPartnerOrder,
                                baseRequest.processToken.orEmpty(),
                                baseRequest.prePayToken.orEmpty(),
                                BizNode.TRANSACTION_CONFIRMATION.value,
                                TransactionConfirmationStatusCodes.CODE_02_004_0008.statusCode,
                                if (payStatus.isNullOrEmpty()) {
                                    BizResult.ERROR
                                } else {
                                    BizResult.SUCCESS
                                }.value,
                                1,
                                baseRequest.isAutoRenew,
                                payType,
                                if (payStatus.isNullOrEmpty()) "$transactionType - $paymentMethodCode" else ""

                            )
                        }, { biPayRequest: PayRequest, signType: OrderType, defautPayType  : String, token: String? ->

                            if (!TextUtils.isEmpty(token)) {
                                // Retries with the token as `afterCUCode`. This shows the loading
                                // indicator again and adds another observer.
                                signAndPay(signType, biPayRequest, defautPayType, token)
                            } else {
                                // A null or empty token means verification did not finish, so the
                                // caller receives a cancel code.
                                postPayError("PAY_ERROR_CANCEL")
                            }

                        }))
                        // Returns here so that `PAY_ERROR_NEXT` below is not also posted for this
                        // error.
                        return@observeCallback
                    }

                    // Reached only for errors that the safe-sign tip did not handle and that are
                    // not verification codes.
                    postPayError("PAY_ERROR_NEXT")
                    PayLogUtil.logEvent(TAG, LinkedHashMap<String, String>().apply {
                        putAll(
                            staticViewModel.buildRequestParams(
                                payRequest, BizNode.TRANSACTION_CONFIRMATION.value,
                                BizResult.ERROR.value,
                                TransactionConfirmationStatusCodes.CODE_02_004_0010.statusCode
                            )
                        )
                        put(BizKeyType.KEY_BIZ_ERROR_MSG.value, "isFastSignPay= CODE_ERROR_NEXT")
                    })

                }

                else -> {}
            }
        }
        // The observer is tied to the activity's lifecycle, so no updates arrive after the
        // activity is destroyed. Each attempt registers its own observer.
        ret.observe(activity) {
            registerCall.invoke(it)
        }
    }

    companion object {

        /**
         * Tag passed to `PayLogUtil.logEvent` for both error logs.
         */
        private const val TAG = "SignAndPayObserver"
    }
}

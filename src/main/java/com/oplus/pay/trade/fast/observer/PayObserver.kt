/*
 * Starts a fast payment as soon as its host activity is created, builds the order from the view
 * model and pay request, and observes the resulting resource stream. A successful create records
 * the returned pay request id and reports tracking events. An error goes one of three ways: a
 * safe-order tip that handles it, an authorization scene whose callback can retry through goPay,
 * or a result string published on payResult. The activity reference is set in onCreate before
 * goPay runs, so the observer must be added to a ComponentActivity's lifecycle before any payment
 * work happens.
 */
package com.oplus.pay.trade.fast.observer

import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.biz.CashierShowType
import com.oplus.pay.biz.OrderType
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
import org.json.JSONObject
import payment.PayErrorCodes
import app.log.logEvent
import app.analytics.TradeTrackEvents

/**
 * Lifecycle observer that carries everything one payment needs. showLoadingFun runs at the start
 * of every goPay call. In this code dismissLoadingFun is called only on the ERROR branch.
 */
class PayObserver(
    val viewModel: FastPayViewModel,
    private val orderType: OrderType,
    private val payRequest: PayRequest,
    private val payType: String,
    private val showLoadingFun: () -> Unit,
    val dismissLoadingFun: () -> Unit,
    val staticViewModel: TradeReportViewModel
) : DefaultLifecycleObserver {

    /**
     * Host-facing outcome. The only values written here are "PAY_ERROR_CANCEL" and
     * "PAY_ERROR_NEXT", and the success path never sets it.
     */
    val payResult = MutableLiveData<String>()
    /**
     * Assigned in onCreate before goPay reads it; any read before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: ComponentActivity

    /**
     * Rejects any owner that is not a ComponentActivity with IllegalArgumentException, then starts
     * a payment; every onCreate this observer receives launches one.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        if (owner !is ComponentActivity) {
            throw IllegalArgumentException("PayObserver can only be used in ComponentActivity")
        }
        activity = owner
        goPay(orderType, payRequest, payType)
    }

    /**
     * errorMessage is null on the first call from onCreate and carries the authorization scene's
     * non-empty result on a retry. Each call shows loading again, builds a fresh order and
     * registers a new observer on the LiveData returned by startPay.
     */
    private fun goPay(
        orderType: OrderType,
        payRequest: PayRequest,
        payTypeCode: String,
        errorMessage: String? = null
    ){
        showLoadingFun()
        // payMethods and buyMethod come from the same getPayMethod call on the same request and
        // fill two separate createOrderInfo parameters.
        val payMethods = viewModel.getPayMethod(payRequest)

        // The preload cashier type goes into the order as extInfo and is queried again for each
        // tracking upload below.
        val extInfo = viewModel.getPreLoadCashierType(activity)

        val buyMethod = viewModel.getPayMethod(payRequest)

        // Falls back to "unknown" when no default pay type is set, as the order's defaultPayType.
        val processToken = viewModel.defaultPayType.value ?: "unknown"

        // Every order built here is tagged with the fast-pay cashier show type.
        val type = CashierShowType.FAST_PAY.type

        // An unset fast-pay flag counts as false.
        val hasContract = viewModel.isFastPay.value ?: false

        // Arguments are positional, so adding or reordering one shifts every later value into the
        // wrong parameter. The null, 0 and false values leave the slots this flow does not use
        // empty.
        val orderInfo = viewModel.createOrderInfo(
            payRequest,
            payTypeCode,
            payMethods,
            null,
            null,
            null,
            0,
            false,
            null,
            0,
            null,
            false,
            false,
            null,
            null,
            errorMessage,
            extInfo,
            buyMethod,
            orderType,
            processToken,
            type,
            hasContract
        )
        // Observing with the activity as lifecycle owner ties delivery to the activity's
        // lifecycle, and each emitted resource is routed by its status below.
        viewModel.startPay(orderType, activity, orderInfo).observe(activity
        ) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                        // Null or empty data leaves payOrder untouched. optString returns "" for a
                        // missing key, so "payReqId" is used only when "payRequestId" is absent or
                        // empty; e.g. {"payReqId":"A1"} yields "A1". Data that is not a JSON
                        // object makes the JSONObject constructor throw JSONException.
                        if (!resource.data.isNullOrEmpty()) {
                            val jsonObject = JSONObject(resource.data)
                            viewModel.payOrder.value =
                                jsonObject.optString("payRequestId")
                                    .ifEmpty { jsonObject.optString("payReqId") }
                        }

                        // isLogin is "1" when the request's mToken is non-empty and "0" otherwise;
                        // data, code and message are stringified, so nulls appear as "null".
                        AutoTrace.get().upload(TradeTrackEvents.buildCreatePayOrderResultParams(
                                result = "${resource.data}",
                                code = "${resource.code}",
                                msg = "${resource.message}",
                                partnerId = payRequest.mPartnerId,
                                countryCode = payRequest.mCountryCode,
                                source = payRequest.mSource,
                                order = payRequest.mPartnerOrder,
                                token = payRequest.processToken ?: "",
                                payType = payTypeCode,
                                isLogin = if (TextUtils.isEmpty(payRequest.mToken)) "0" else "1",
                                currencyCode = payRequest.mCurrencyCode,
                                amount = "${payRequest.mAmount}",
                                packageName = payRequest.mPackageName,
                                productName = payRequest.mProductName,
                                screenType = viewModel.getPreLoadCashierType(activity),
                                appVersion = payRequest.mAppVersion
                            )
                        )

                    // autoRenew is true for every contract type other than PAYMENT and RECHARGE,
                    // and the same rule is repeated in the reports further down.
                    TradeTrackReporter.reportTradeCreatePayOrderResult(
                        order = orderInfo.bizExt.partnerOrder,
                        token = orderInfo.bizExt.processToken,
                        prePayToken = orderInfo.bizExt.prePayToken ?: "",
                        bizNode = BizNode.TRANSACTION_CONFIRMATION.value,
                        bizCode = TransactionConfirmationStatusCodes.CODE_02_004_0010.statusCode,
                        bizResult = BizResult.SUCCESS.value,
                        type = orderInfo.type,
                        autoRenew = orderInfo.bizExt.contractType != OrderType.PAYMENT && orderInfo.bizExt.contractType != OrderType.RECHARGE,
                        payType = orderInfo.payType,
                        bizErrorMsg = ""
                    )

                }

                Status.ERROR -> {
                    // Loading is dismissed before any error handling, so the tip, the
                    // authorization scene and the result publish all run with the spinner gone.
                    dismissLoadingFun()
                    // Login state here comes from orderInfo.token, while the tracking uploads
                    // derive isLogin from payRequest.mToken.
                    val isLogin = !orderInfo.token.isNullOrEmpty()

                    // The lambda given to checkSafeOrderTip routes the code through
                    // handleResultCode with a finish-activity callback. When checkSafeOrderTip
                    // returns true, return@observe leaves the lambda, so the create-order error
                    // upload and report further down are skipped for that emission.
                    if (ViewHelper.checkSafeOrderTip(
                            activity,
                            resource.code,
                            resource.message,
                            orderInfo,
                            if (isLogin)"1"else "0"
                        ) {
                            viewModel.handleResultCode(
                                resource.code,
                                payRequest,
                                payTypeCode,
                                { activity.finish() },
                                activity
                            )
                        }
                    ) {
                        return@observe
                    } else if (PayErrorCodes.isAuthCode(resource.code.orEmpty())) {
                        // An authorization code first uploads the intercept event, then logs, then
                        // opens the authorization scene. This branch does not publish payResult
                        // directly; the scene's callback decides.
                        AutoTrace.get()
                                .upload(
                                    TradeTrackEvents.buildChildAccountInterceptParams(
                                        result = "${resource.data}",
                                        code = "${resource.code}",
                                        msg = "${resource.message}",
                                        partnerId = payRequest.mPartnerId,
                                        order = payRequest.mPartnerOrder,
                                        token = payRequest.processToken ?: "",
                                        payType = payTypeCode,
                                        source = payRequest.mSource,
                                        screenType = viewModel.getPreLoadCashierType(activity),
                                        scene = "pay",
                                        currencyCode = payRequest.mCurrencyCode,
                                        amount = "${payRequest.mAmount}",
                                        packageName = payRequest.mPackageName,
                                        productName = payRequest.mProductName,
                                        appVersion = payRequest.mAppVersion
                                    )
                                )
                        // The map starts from the request parameters built for the
                        // TRANSACTION_CONFIRMATION node with code 02_004_0011, and the error
                        // message key is then added on top.
                        val logData = mutableMapOf<String,String>()
                        logData.putAll(staticViewModel.buildRequestParams(
                            payRequest,
                            BizNode.TRANSACTION_CONFIRMATION.value,
                            BizResult.ERROR.value,
                            TransactionConfirmationStatusCodes.CODE_02_004_0011.statusCode)
                        )
                        // E.g. code "E1" and message "denied" give "isFastPay= E1- denied"; a null
                        // code or message is printed as "null".
                        logData[BizKeyType.KEY_BIZ_ERROR_MSG.value] = "isFastPay= ${resource.code}- ${resource.message}"
                        PayLogUtil.logEvent(
                            "PayObserver",
                            logData)
                        // AssetsHelper takes over; its callbacks report the result or retry the payment
                        val invocation = PayRequestCallback(
                            payRequest = payRequest,
                            orderType = orderType,
                            payType = payTypeCode,
                            staticFun = { payRequest, code, msg, data ->
                                AutoTrace.get()
                                    .upload(
                                        TradeTrackEvents.buildChildAccountValidateResultParams(
                                            result = "${data?: ""}",
                                            code = "${code?:""}",
                                            msg = "${msg ?: ""}",
                                            partnerId = payRequest.mPartnerId,
                                            order = payRequest.mPartnerOrder,
                                            token = payRequest.processToken ?: "",
                                            payType = payTypeCode,
                                            source = payRequest.mSource,
                                            screenType = viewModel.getPreLoadCashierType(activity),
                                            scene = "pay",
                                            currencyCode = payRequest.mCurrencyCode,
                                            amount = "${payRequest.mAmount}",
                                            packageName = payRequest.mPackageName,
                                            productName = payRequest.mProductName,
                                            appVersion = payRequest.mAppVersion
                                        )
                                    )
                            TradeTrackReporter.reportChildAccountValidate(order = orderInfo.bizExt.partnerOrder,
                                token = orderInfo.bizExt.processToken,
                                prePayToken = orderInfo.bizExt.prePayToken ?: "",
                                bizNode = BizNode.TRANSACTION_CONFIRMATION.value,
                                bizCode = TransactionConfirmationStatusCodes.CODE_02_004_0008.statusCode,
                                bizResult = if (data.isNullOrEmpty()) {
                                    // The validation outcome is judged only by data: null or empty
                                    // means ERROR with bizErrorMsg "code - msg", and anything else
                                    // means SUCCESS with an empty error message.
                                    BizResult.ERROR
                                } else {
                                    BizResult.SUCCESS
                                }.value,
                                type = orderInfo.type,
                                autoRenew =
                                    (orderInfo.bizExt.contractType != OrderType.PAYMENT &&
                                            orderInfo.bizExt.contractType != OrderType.RECHARGE),
                                payType = orderInfo.payType,
                                bizErrorMsg = if (data.isNullOrEmpty()) "$code - $msg" else ""
                            )
                        }, { payRequest, orderType, payType, result ->
                            if (!TextUtils.isEmpty(result)) {
                                // A non-empty result re-runs the whole flow with the callback's
                                // request, order type and pay type, passing the result as
                                // errorMessage into the new order.
                                goPay(orderType, payRequest, payType, result)
                            } else{
                                // An empty or null result is treated as a cancel. It is logged
                                // with the same 02_004_0011 code as the interception, and the
                                // cancel is then published to the host.
                                val logData = mutableMapOf<String,String>()
                                logData.putAll(staticViewModel.buildRequestParams(
                                    payRequest,
                                    BizNode.TRANSACTION_CONFIRMATION.value,
                                    BizResult.ERROR.value,
                                    TransactionConfirmationStatusCodes.CODE_02_004_0011.statusCode)
                                )
                                logData[BizKeyType.KEY_BIZ_ERROR_MSG.value] = "isFastPay= ${"CODE_ERROR_CANCEL"}"
                                PayLogUtil.logEvent(
                                    "PayObserver",
                                    logData)
                                // Published through setValue, which LiveData requires on the main
                                // thread.
                                setPayResult("PAY_ERROR_CANCEL")
                            }
                        })
                        // Hands control to the "pay" scene for the request's package, and the
                        // callbacks in invocation report the result or retry later.
                        AssetsHelper.openScene("pay", activity, payRequest.mPackageName, invocation)
                    }else {
                        // Reached when the error is neither handled by the tip nor an
                        // authorization code; the host is told to move on before the log is
                        // written.
                        setPayResult("PAY_ERROR_NEXT")
                        val logData = mutableMapOf<String,String>()
                        logData.putAll(staticViewModel.buildRequestParams(
                            payRequest,
                            BizNode.TRANSACTION_CONFIRMATION.value,
                            BizResult.ERROR.value,
                            TransactionConfirmationStatusCodes.CODE_02_004_0010.statusCode)
                        )
                        // The cancel and next logs use a fixed label in place of the server code
                        // and message.
                        logData[BizKeyType.KEY_BIZ_ERROR_MSG.value] = "isFastPay= ${"CODE_ERROR_NEXT"}"
                        PayLogUtil.logEvent(
                            "PayObserver",
                            logData)
                    }
                    // Both the authorization branch and the next branch reach this upload and the
                    // report after it, so an authorization error is reported as a failed create
                    // even while the scene is still open.
                    AutoTrace.get()
                        .upload(
                            TradeTrackEvents.buildCreatePayOrderErrorParams(
                                errorCode = "${resource.code}",
                                errorMsg = "${resource.message}",
                                partnerId = payRequest.mPartnerId,
                                countryCode = payRequest.mCountryCode,
                                source = payRequest.mSource,
                                order = payRequest.mPartnerOrder,
                                token = payRequest.processToken ?: "",
                                payType = payTypeCode,
                                isLogin = if (TextUtils.isEmpty(payRequest.mToken)) "0" else "1",
                                currencyCode = payRequest.mCurrencyCode,
                                amount = "${payRequest.mAmount}",
                                packageName = payRequest.mPackageName,
                                productName = payRequest.mProductName,
                                appVersion = payRequest.mAppVersion,
                                screenType = viewModel.getPreLoadCashierType(activity)
                            )
                        )
                    // bizErrorMsg joins code and message with "-" and treats nulls as empty, e.g.
                    // code "E1" with a null message gives "E1-".
                    TradeTrackReporter.reportTradeCreatePayOrderResult(
                        order = orderInfo.bizExt.partnerOrder,
                        token = orderInfo.bizExt.processToken,
                        prePayToken = orderInfo.bizExt.prePayToken ?: "",
                        bizNode = BizNode.TRANSACTION_CONFIRMATION.value,
                        bizCode = TransactionConfirmationStatusCodes.CODE_02_004_0010.statusCode,
                        bizResult = BizResult.ERROR.value,
                        type = orderInfo.type,
                        autoRenew = orderInfo.bizExt.contractType != OrderType.PAYMENT && orderInfo.bizExt.contractType != OrderType.RECHARGE,
                        payType = orderInfo.payType,
                        bizErrorMsg = "${resource.code?:""}-${resource.message ?: ""}"
                    )
                }

                // A LOADING emission passes its code to handleResultCode with a finish-activity
                // callback; loading is neither shown nor dismissed here.
                Status.LOADING -> {
                    viewModel.handleResultCode(
                        resource.code,
                        payRequest,
                        payTypeCode,
                        { activity.finish() },
                        activity
                    )
                }
                else -> {
                }
            }
        }
    }

    /**
     * Assigns through value, so callers must be on the main thread or LiveData's setValue throws.
     */
    private fun setPayResult(payResult : String) {
        this.payResult.value = payResult
    }

}

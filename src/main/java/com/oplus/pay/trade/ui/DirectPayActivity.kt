/*
 * Runs a payment or signing order without a cashier screen. It reads a PayRequest and timing
 * extras from the intent, hands the request to DirectPayViewModel and attaches two polling
 * observers. After a 350 ms delay it starts one of four order paths: old-fashioned sign, sign, pay
 * or recharge. The path is chosen from mAutoRenew, isAutoRenewToPayCenter() and prePayToken. Each
 * path observes a LiveData Resource, stores the returned payRequestId or contractCode in the view
 * model, uploads traces and, on unrecoverable errors, cancels the order and finishes. mPayRequest
 * is lateinit and set first in onCreate, so every later step depends on initData having run. The
 * page also closes on the back key, on a captcha cancel, or when a broadcast result matches this
 * order.
 */
package com.oplus.pay.trade.ui

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.appinfo.AppInfo
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.CashierShowType
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.PaymentProductCode
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.biz.TransType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.config.ConfigHelper
import com.oplus.pay.monitor.api.model.BizKeyType
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.order.model.request.OldFashionedSignInfo
import com.oplus.pay.order.model.request.QuickPayCacheInfo
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.safe.model.FingerPrintCode
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.observer.DirectPayPollingObserver
import com.oplus.pay.trade.observer.QueryPayResultByPushObserver
import com.oplus.pay.trade.usecase.PayResultBroadCastMgr
import com.oplus.pay.trade.usecase.TradeCenterType
import com.oplus.pay.trade.usecase.TradeTrackReporter
import com.oplus.pay.trade.utils.ViewHelper
import com.oplus.pay.trade.viewmodel.ContainerViewModel
import com.oplus.pay.trade.viewmodel.DirectPayViewModel
import com.oplus.pay.trade.viewmodel.PaySafeViewModel
import com.oplus.pay.trade.viewmodel.TradeReportViewModel
import com.oplus.pay.ui.BaseActivity
import com.platform.usercenter.trace.rumtime.AutoTrace
import env.check.adjustDialogWindow
import payment.PayErrorCodes
import java.lang.ref.SoftReference
import java.math.BigDecimal
import json.GsonHolder
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject
import app.dialog2.PayDialogs
import app.log.logEvent
import app.widget.ErrorMessageHelper
import app.widget.LoadingDialogHelper
import app.util2.formatCurrentTime
import app.analytics.TradeTrackEvents

/**
 * Activity reached through the router path; it may finish through finishPay (cancel notice plus
 * partner-order cancel), finishWithOutcome (result notice), finishOnPayResult (matching broadcast)
 * or checkSafeCancel.
 */
@Route(path = "/TradeCenter/directPay")
class DirectPayActivity : BaseActivity() {

    /**
     * Assigned only in initData; any read before onCreate reaches initData throws
     * UninitializedPropertyAccessException, and getPayRequest() has the same precondition.
     */
    private lateinit var mPayRequest: PayRequest

    /**
     * Raw intent extra, null when absent; adjustOrientation only compares it with
     * BizResultType.N.value, and a null value takes the auto-rotate branch.
     */
    private var screenAdjustFlag: String? = null

    /**
     * Epoch milliseconds from the intent, or 0 when the extra is missing; uploadDradaRel subtracts
     * it from the current time to report start-up cost.
     */
    private var startTime: Long = 0L

    /**
     * Created at most once by showProgressDialog; every other user checks
     * ::mProgressDialog.isInitialized first because onDestroy or onPause can run before it exists.
     */
    private lateinit var mProgressDialog: AlertDialog

    /**
     * Scoped to this activity, so the polling observer and the result callbacks reach the same
     * instance; NONE skips lazy locking, which relies on first access happening on the main thread
     * as in onCreate.
     */
    private val directPayViewModel: DirectPayViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(DirectPayViewModel::class.java)
    }

    /**
     * Builds the parameter maps for PayLogUtil.logEvent and sends the exposure and click reports
     * used throughout.
     */
    private val bizReportViewModel by viewModels<TradeReportViewModel>()

    /**
     * Turns a pay-result broadcast into a call to finishOnPayResult; the lambda is held through a
     * SoftReference, registered in startPay and unregistered in onDestroy.
     */
    private val localBroadCastMgr = PayResultBroadCastMgr(
        SoftReference { processToken: String?, partnerOrder: String?, outcomesCode: OutcomesCode? ->
            finishOnPayResult(processToken, partnerOrder, outcomesCode)
        }
    )

    /**
     * Owns broadcast receiver registration and prepareOrder; the same activity-scoped instance
     * must be used to register and unregister localBroadCastMgr.
     */
    private val containerViewModel: ContainerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProvider(this).get(ContainerViewModel::class.java)
    }

    /**
     * Compared with mAutoOrderChannel in signAndPayOld; on a match the old sign request always
     * uses TransType.SIGN, even for a sign-and-pay order.
     */
    private val wxPayChannel = "wxpay"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes 0 so this activity enters with no animation, and applies the pop-enter animation
        // to the page being left.
        overridePendingTransition(0, R.anim.nav_default_pop_enter_anim)
        hideSystemBars()

        // Must run first, because initPollingObservers, scheduleStartPay and showLoading all read
        // mPayRequest.
        initData()
        initPollingObservers()
        // Posts the order start 350 ms ahead, or finishes at once with CODE_5005 when processToken
        // is null; showLoading still runs afterwards in both cases.
        scheduleStartPay()
        // The dialog appears while the delayed start is pending; cancelling it (it is cancelable
        // but not on outside touch) goes through finishPay(null).
        showLoading()
    }

    /**
     * Tears down both the global loading helper and the local progress dialog so neither window
     * outlives the activity, then unregisters the result receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        LoadingDialogHelper.dismissLoading()
        if (::mProgressDialog.isInitialized && mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
        containerViewModel.unregisterResultReceiver(localBroadCastMgr, this)
    }

    /**
     * Opts out of the base class orientation handling; orientation is instead set explicitly by
     * adjustOrientation once the order request is sent.
     */
    override fun canChangeOrientation(): Boolean {
        return false
    }

    private fun initData() {
        // Parses the JSON request passed by the caller under this extra key; every field used
        // later comes from this object.
        mPayRequest = PayRequest.parseJson(intent.getStringExtra("/TradeCenter/payRequest"))
        // toLong() throws NumberFormatException if the extra is present but not numeric; a missing
        // extra gives 0.
        startTime = intent.getStringExtra("/TradeCenter/startTime")?.toLong() ?: 0L
        screenAdjustFlag = intent.getStringExtra("/TradeCenter/enableScreenAdjust")
        // uploadDradaRel and the report methods read the request back from
        // directPayViewModel.payRequest, so the view model is given the request before the first
        // trace upload.
        directPayViewModel.setPayRequest(mPayRequest)
        uploadDradaRel()
    }

    /**
     * Both observers hold the activity only through a SoftReference, so they do not keep a
     * finished page alive.
     */
    private fun initPollingObservers() {
        // The push observer is given a supplier for the current payRequestId, which is an empty
        // string until a SUCCESS response calls setPayRequestId, and a supplier for the amount.
        val pushObserver = QueryPayResultByPushObserver(
            SoftReference(this),
            mPayRequest,
            { directPayViewModel.getPayRequestId().value ?: "" }
        ) {
            // Scales by 100 without rounding, so an amount printed as 12.345 gives "1234.500",
            // while getAmountInCents truncates the same value to "1234".
            BigDecimal(mPayRequest.mAmount.toString()).multiply(BigDecimal(100)).toString()
        }
        // Lifecycle-aware observers follow this activity's lifecycle; their start and stop depend
        // on it rather than on explicit calls.
        lifecycle.addObserver(pushObserver)
        lifecycle.addObserver(DirectPayPollingObserver(SoftReference(this), mPayRequest, directPayViewModel))
    }

    /**
     * processToken gates the whole flow; without it no order is created and the caller is told
     * CODE_5005.
     */
    private fun scheduleStartPay() {
        val prePayToken = mPayRequest.processToken
        if (prePayToken != null) {
            // The no-argument Handler binds to the calling thread's looper, here the main thread,
            // so the delayed start runs where LiveData observers can be attached.
            Handler().postDelayed({
                // Re-checks state after the delay because the back key or a dialog cancel may have
                // finished the page within 350 ms; in that case nothing is reported or ordered.
                if (!isFinishing && !isDestroyed) {
                    reportPaySuccess()
                    startPay(prePayToken)
                }
            }, 350L)
        } else {
            finishWithOutcome(OutcomesCode.CODE_5005)
        }
    }

    /**
     * Receives processToken from scheduleStartPay, while mPayRequest.prePayToken is a separate
     * field that decides the branches below.
     */
    private fun startPay(prePayToken: String?) {
        if (!TextUtils.isEmpty(mPayRequest.prePayToken)) {
            // Maps the caller's channel through configuration; the request keeps its original
            // channel when the mapping is empty, and the log line still records the empty value.
            val channel = ConfigHelper.getPaymentCode(mPayRequest.mAutoOrderChannel)
            if (!TextUtils.isEmpty(channel)) {
                mPayRequest.mAutoOrderChannel = channel
            }
            PayLogUtil.logEvent("DirectPayActivity", mutableMapOf<String, String>().apply {
                putAll(
                    bizReportViewModel.buildRequestParams(
                        mPayRequest,
                        BizNode.TRANSACTION_CONFIRMATION.value,
                        BizResult.SUCCESS.value,
                        TransactionConfirmationStatusCodes.CODE_02_001_0002.statusCode
                    )
                )
                this[BizKeyType.KEY_EVENT_MESSAGE.value] = "paymentCode:$channel"
            })
        }

        // When mAutoRenew equals SIGN.ori or SIGNANDPAY.ori, the pay-center flag picks the sign
        // path: with no prePayToken a new sign request goes out, with one it goes straight to
        // goPay, and otherwise the old-fashioned sign runs. Any other mAutoRenew value is a
        // recharge or plain payment through goPay.
        if (OrderType.SIGN.ori == mPayRequest.mAutoRenew) {
            if (mPayRequest.isAutoRenewToPayCenter()) {
                if (TextUtils.isEmpty((mPayRequest.prePayToken))) {
                    signAndPay(OrderType.SIGN, this, prePayToken)
                } else {
                    goPay(OrderType.SIGN, prePayToken)
                }
            } else {
                signAndPayOld(OrderType.SIGN, this, prePayToken)
            }
        } else if (OrderType.SIGNANDPAY.ori == mPayRequest.mAutoRenew) {
            if (mPayRequest.isAutoRenewToPayCenter()) {
                if (TextUtils.isEmpty((mPayRequest.prePayToken))) {
                    signAndPay(OrderType.SIGNANDPAY, this, prePayToken)
                } else {
                    goPay(OrderType.SIGNANDPAY, prePayToken)
                }
            } else {
                signAndPayOld(OrderType.SIGNANDPAY, this, prePayToken)
            }
        } else {
            if (mPayRequest.isRecharge()) {
                goPay(OrderType.RECHARGE, prePayToken)
            } else {
                goPay(OrderType.PAYMENT, prePayToken)
            }
        }

        // These reports and the receiver registration run right after the request is issued, not
        // after its result arrives.
        reportPayStart()
        reportPayResult()
        containerViewModel.registerResultReceiver(localBroadCastMgr, this)
        // Orientation is fixed only here, so it stays under the system default during the 350 ms
        // delay.
        adjustOrientation()
    }

    private fun showLoading() {
        showProgressDialog(this, true, R.string.opay_paysub_crashier_go_pay_dot_new) { _ ->
            finishPay(null)
        }
    }

    /**
     * Old-fashioned sign request used when the request is not routed to the pay center; it builds
     * OldFashionedSignInfo from the request fields and publishes its BizExt before sending.
     */
    private fun signAndPayOld(orderType: OrderType, activity: Activity, prepayToken: String?) {

        val packageName = mPayRequest.mPackageName
        val appVersion = mPayRequest.mAppVersion
        val payChannelId = mPayRequest.mAutoOrderChannel
        val notifyUrl = mPayRequest.mNotifyUrl
        val currencyCode = mPayRequest.mCurrencyCode
        val aggSign =
            if (wxPayChannel == mPayRequest.mAutoOrderChannel) {
                TransType.SIGN.type
            } else {
                getTransType()
            }
        // Truncated cents string, for example 9.999 becomes "999".
        val auto_amount = getAmountInCents()
        val auto_title = mPayRequest.mProductName
        val auto_description = mPayRequest.mProductDesc
        val auto_period = mPayRequest.mChannelId
        // Positional BizExt arguments; a null prepayToken is sent as an empty string.
        val bizExt = BizExt(
            mPayRequest.mCountryCode,
            mPayRequest.mPartnerId,
            mPayRequest.mPartnerOrder,
            getScreenType(),
            prepayToken ?: "",
            mPayRequest.mSource,
            getAmountInCents(),
            mPayRequest.mProductName,
            mPayRequest.mNotifyUrl,
            orderType,
            mPayRequest.prePayToken,
            mPayRequest.mCurrencyCode,
            appSubPackage = mPayRequest.mAttach,
            schemePackageName = mPayRequest.schemePackageName
        )
        val signInfo = OldFashionedSignInfo(
            packageName,
            appVersion,
            payChannelId,
            notifyUrl,
            currencyCode,
            aggSign,
            auto_amount,
            auto_title,
            auto_description,
            auto_period,
            null,
            null,
            bizExt = bizExt
        )

        // Publishes the BizExt of the request in flight on the shared view model before the
        // request is sent.
        directPayViewModel.bizExt.value = signInfo.bizExt

        val liveData = PayOrderFacade.signOldFashioned(activity, signInfo)

        // Observed with this activity as owner, so results stop arriving once the activity is
        // destroyed.
        liveData.observe(this) { t ->
            when (t.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "signAndPay success")
                    // Only one identifier is stored: payRequestId is preferred, then payReqId,
                    // then contractCode. optString returns "" for a missing key, which isEmpty
                    // skips. JSONObject throws JSONException if data is not a JSON object.
                    if (!t.data.isNullOrEmpty()) {
                        val data = t.data
                        if (data!!.isNotEmpty()) {
                            val payRequestId = JSONObject(data).optString("payRequestId")
                            val payReqId = JSONObject(data).optString("payReqId")
                            val contractCode = JSONObject(data).optString("contractCode")
                            if (!TextUtils.isEmpty(payRequestId)) {
                                directPayViewModel.setPayRequestId(payRequestId)
                            } else if (!TextUtils.isEmpty(payReqId)) {
                                directPayViewModel.setPayRequestId(payReqId)
                            } else if (!TextUtils.isEmpty(contractCode)) {
                                directPayViewModel.setContractCode(contractCode)
                            }
                        }
                    }

                    // "1" marks a request that carried a token, "0" one that did not; the same
                    // rule is used in every trace below.
                    val isDirectPay = if (!TextUtils.isEmpty(mPayRequest.mToken)) {
                        "1"
                    } else {
                        "0"
                    }

                    // 签约信息请求成功上报数据
                    AutoTrace.get().upload(
                        TradeTrackEvents.buildCreatePayOrderResultParams(
                            t.data.toString(),
                            t.code.toString(),
                            t.message.toString(),
                            mPayRequest.mPartnerId,
                            mPayRequest.mCountryCode,
                            mPayRequest.mSource,
                            mPayRequest.mPartnerOrder,
                            mPayRequest.processToken ?: "",
                            mPayRequest.mAutoOrderChannel,
                            isDirectPay,
                            mPayRequest.mCurrencyCode,
                            mPayRequest.mAmount.toString(),
                            mPayRequest.mPackageName,
                            mPayRequest.mProductName,
                            getScreenType(),
                            mPayRequest.mAppVersion
                        )
                    )
                }

                // When the helper recognises the code as a safety tip, it handles it (its cancel
                // callback runs checkSafeCancel) and the page stays open with only the dialog
                // dismissed. Any other error shows a toast and ends the flow through finishPay,
                // which cancels the partner order.
                Status.ERROR -> {
                    if (ViewHelper.checkSafeOldSignTip(
                            this,
                            t.code,
                            t.message,
                            signInfo,
                            if (mPayRequest.mToken.isNullOrEmpty()) "0" else "1",
                            true
                        ) { checkSafeCancel(t) }) {
                        dismissProgress()
                        return@observe
                    }
                    dismissProgress()
                    ToastUtil.showToast(t.message)
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "signAndPay error code:${t.code}---msg:${t.message}"
                    )

                    finishPay("direct pay old signAndPay error")
                }

                // A LOADING resource may already carry the captcha-cancel code, so it is checked
                // here as well as in the error branch.
                Status.LOADING -> {
                    PayLogUtil.logInfoWithTag(TAG, "signAndPay loading")
                    checkSafeCancel(t)
                }

                else -> {}
            }
        }
    }

    // 免密签约 / 签约并支付
    private fun signAndPay(
        orderType: OrderType,
        activity: Activity,
        prepayToken: String?,
        attach: String? = null
    ) {
        // Builds the sign request from many positional arguments and may return null, which is why
        // bizExt below is read with a safe call; attach is set only when re-entering through
        // signAndPayOf.
        val info = directPayViewModel.createSignInfo(
            mPayRequest,
            mPayRequest.mAutoOrderChannel,
            getAmountInCents(),
            null,
            null,
            null,
            0,
            null,
            0,
            null,
            false,
            attach,
            getScreenType(),
            getAmountInCents(),
            orderType,
            "unknown"
        )

        directPayViewModel.bizExt.value = info?.bizExt

        // Computed once before observing, so every result of this request reports the same flag.
        val isDirectPay = if (!TextUtils.isEmpty(mPayRequest.mToken)) "1" else "0"
        // Sends the sign or sign-and-pay request; the activity is passed through as the host.
        val linkData = directPayViewModel.startSign(activity, info)
        linkData.observe(this) {
            when (it.status) {
                Status.SUCCESS -> {
                    PayLogUtil.logInfoWithTag(TAG, "signAndPay success")
                    if (!it.data.isNullOrEmpty()) {
                        val data = it.data
                        if (data!!.isNotEmpty()) {
                            val payRequestId = JSONObject(data).optString("payRequestId")
                            val payReqId = JSONObject(data).optString("payReqId")
                            val contractCode = JSONObject(data).optString("contractCode")
                            if (!TextUtils.isEmpty(payRequestId)) {
                                directPayViewModel.setPayRequestId(payRequestId)
                            } else if (!TextUtils.isEmpty(payReqId)) {
                                directPayViewModel.setPayRequestId(payReqId)
                            } else if (!TextUtils.isEmpty(contractCode)) {
                                directPayViewModel.setContractCode(contractCode)
                            }
                        }
                    }

                    // 签约信息请求成功上报数据
                    AutoTrace.get().upload(
                        TradeTrackEvents.buildCreatePayOrderResultParams(
                            it.data.toString(),
                            it.code.toString(),
                            it.message.toString(),
                            mPayRequest.mPartnerId,
                            mPayRequest.mCountryCode,
                            mPayRequest.mSource,
                            mPayRequest.mPartnerOrder,
                            mPayRequest.processToken ?: "",
                            mPayRequest.mAutoOrderChannel,
                            isDirectPay,
                            mPayRequest.mCurrencyCode,
                            mPayRequest.mAmount.toString(),
                            mPayRequest.mPackageName,
                            mPayRequest.mProductName,
                            getScreenType(),
                            mPayRequest.mAppVersion
                        )
                    )
                    // Records success of the create-order step with type 1 and the request's
                    // auto-renew flag.
                    TradeTrackReporter.reportTradeCreatePayOrderResult(
                        mPayRequest.mPartnerOrder,
                        mPayRequest.processToken,
                        mPayRequest.prePayToken,
                        BizNode.TRANSACTION_CONFIRMATION.value,
                        TransactionConfirmationStatusCodes.CODE_02_004_0010.statusCode,
                        BizResult.SUCCESS.value,
                        1,
                        mPayRequest.isAutoRenew(),
                        mPayRequest.mAutoOrderChannel,
                        ""
                    )
                }

                Status.ERROR -> {
                    // Safety-tip codes are handled by the helper and leave the page open; only the
                    // progress dialog is dismissed.
                    if (ViewHelper.checkSafeSignTip(
                            this,
                            it.code,
                            it.message,
                            info,
                            if (mPayRequest.mToken.isNullOrEmpty()) "0" else "1",
                            true
                        ) { checkSafeCancel(it) }) {
                        dismissProgress()
                        return@observe
                    }
                    // For an auth code, the intercept trace and event are sent and an assets scene
                    // opens with SignAndPayResultCallback; the page and dialog stay up and the
                    // flow can resume through signAndPayOf. No failure report is sent on this
                    // path.
                    if (PayErrorCodes.isAuthCode(it.code.orEmpty())) {
                        // Derived from mAutoRenew, not from orderType: a request whose mAutoRenew
                        // equals SIGN.ori opens the "sign" scene, every other one "signandpay".
                        val apiName = if (getTransType() == TransType.SIGN.type) {
                            "sign"
                        } else {
                            "signandpay"
                        }
                        AutoTrace.get().upload(
                            TradeTrackEvents.buildChildAccountInterceptParams(
                                it.data.toString(),
                                it.code.toString(),
                                it.message.toString(),
                                mPayRequest.mPartnerId,
                                mPayRequest.mPartnerOrder,
                                mPayRequest.processToken ?: "",
                                mPayRequest.mSource,
                                getScreenType(),
                                mPayRequest.mAutoOrderChannel,
                                "directPay",
                                mPayRequest.mCurrencyCode,
                                mPayRequest.mAmount.toString(),
                                mPayRequest.mPackageName,
                                mPayRequest.mProductName,
                                mPayRequest.mAppVersion
                            )
                        )

                        PayLogUtil.logEvent(
                            "DirectPayActivity",
                            mutableMapOf<String, String>().apply {
                                putAll(
                                    bizReportViewModel.buildRequestParams(
                                        mPayRequest,
                                        BizNode.TRANSACTION_CONFIRMATION.value,
                                        BizResult.ERROR.value,
                                        TransactionConfirmationStatusCodes.CODE_02_004_0011.statusCode
                                    )
                                )
                                // Carries the code and message of the auth error alongside the
                                // 02_004_0011 status.
                                this[BizKeyType.KEY_BIZ_ERROR_MSG.value] =
                                    "isDirectPay= ${it.code}- ${it.message}"
                            }
                        )

                        AssetsHelper.openScene(
                            apiName,
                            activity,
                            mPayRequest.mPackageName,
                            SignAndPayResultCallback(this, orderType)
                        )
                    } else {
                        // For non-auth errors the flow ends: an error toast, a cancel notice
                        // through finishPay, then the failure report.
                        dismissProgress()
                        ErrorMessageHelper.showErrorToast(
                            it.code,
                            it.message,
                            PayErrorCodes.getCodes()
                        )
                        finishPay("direct pay signAndPay error")

                        TradeTrackReporter.reportTradeCreatePayOrderResult(
                            mPayRequest.mPartnerOrder,
                            mPayRequest.processToken,
                            mPayRequest.prePayToken,
                            BizNode.TRANSACTION_CONFIRMATION.value,
                            TransactionConfirmationStatusCodes.CODE_02_004_0010.statusCode,
                            BizResult.ERROR.value,
                            1,
                            mPayRequest.isAutoRenew(),
                            mPayRequest.mAutoOrderChannel,
                            "${it.code} -${it.message}"
                        )
                    }

                    // Logged for every error that was not handled as a safety tip, auth code or
                    // not.
                    PayLogUtil.logInfoWithTag(
                        TAG,
                        "signAndPay error code:${it.code}---msg:${it.message}"
                    )
                }

                Status.LOADING -> {
                    PayLogUtil.logInfoWithTag(TAG, "signAndPay loading")
                    checkSafeCancel(it)
                }

                else -> {}
            }
        }
    }

    /**
     * Creates a recharge, payment or pay-center sign order. It attaches cached safety data for the
     * channel so the order can use quick-pay checks.
     */
    private fun goPay(
        orderType: OrderType,
        prepayToken: String?,
        attach: String? = null
    ) {
        // Activity-scoped, so it returns the same PaySafeViewModel instance that other components
        // of this activity use.
        val paySafeViewModel = ViewModelProvider(this).let {
            it.get(PaySafeViewModel::class.java)
        }
        // Both lookups use the channel, or an empty string when it is null; absent results are
        // sent as null fields in QuickPayCacheInfo.
        val fingerPrints = paySafeViewModel.getFingerAuthResult(mPayRequest.mAutoOrderChannel ?: "")
        val passwords = paySafeViewModel.getPassSettingResult(mPayRequest.mAutoOrderChannel ?: "")

        // Positional order arguments; only the request, channel, amount, screen type, order type,
        // attach, cache info and the DIRECT show type vary.
        val payInfo = directPayViewModel.createOrderInfo(
            mPayRequest,
            mPayRequest.mAutoOrderChannel,
            getAmountInCents(),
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
            attach,
            getScreenType(),
            getAmountInCents(),
            orderType,
            "unknown",
            QuickPayCacheInfo(
                paySafeViewModel.statusResult.value?.let { GsonHolder.toJson(it) },
                fingerPrints?.let { GsonHolder.toJson(it) },
                passwords?.let { GsonHolder.toJson(it) },
                mPayRequest.tradeTraceUserId
            ),
            CashierShowType.DIRECT.type
        )
        // Overwrites the product code after creation, so every order from this page is tagged
        // APP_CASHIER.
        payInfo.paymentProductCode = PaymentProductCode.APP_CASHIER.type
        val isDirectPay = if (TextUtils.isEmpty(mPayRequest.mToken)) {
            "0"
        } else {
            "1"
        }
        directPayViewModel.bizExt.value = payInfo.bizExt

        // Resources from the order request arrive through this LiveData; a null value is ignored.
        val liveData = directPayViewModel.startPay(orderType, this, payInfo)
        liveData.observe(this) {
            if (it != null) {
                when (it.status) {
                    Status.ERROR -> {
                        // As in signAndPay, a recognised safety-tip code keeps the page open and
                        // skips all of the error reporting below.
                        if (ViewHelper.checkSafeOrderTip(
                                this,
                                it.code,
                                it.message,
                                payInfo,
                                if (mPayRequest.mToken.isNullOrEmpty()) "0" else "1",
                                true
                            ) { checkSafeCancel(it) }
                        ) {
                            dismissProgress()
                            return@observe
                        }

                        // For an auth code, the intercept trace is sent and the "pay" scene opens
                        // with GoPayResultCallback, which can resume through goPayOf. Unlike
                        // signAndPay, the error trace and failure report below still run on this
                        // path.
                        if (PayErrorCodes.isAuthCode(it.code.orEmpty())) {
                            AutoTrace.get().upload(
                                TradeTrackEvents.buildChildAccountInterceptParams(
                                    it.data.toString(),
                                    it.code.toString(),
                                    it.message.toString(),
                                    mPayRequest.mPartnerId,
                                    mPayRequest.mPartnerOrder,
                                    mPayRequest.processToken ?: "",
                                    mPayRequest.mSource,
                                    getScreenType(),
                                    mPayRequest.mAutoOrderChannel,
                                    "directPay",
                                    mPayRequest.mCurrencyCode,
                                    mPayRequest.mAmount.toString(),
                                    mPayRequest.mPackageName,
                                    mPayRequest.mProductName,
                                    mPayRequest.mAppVersion
                                )
                            )
                            AssetsHelper.openScene(
                                "pay",
                                this,
                                mPayRequest.mPackageName,
                                GoPayResultCallback(this, payInfo, orderType)
                            )
                        } else {
                            dismissProgress()
                            ErrorMessageHelper.showErrorToast(
                                it.code,
                                it.message,
                                PayErrorCodes.getCodes()
                            )
                            finishPay("direct pay goPay error")
                        }
                        // Runs for both auth and non-auth errors, after the branch above.
                        PayLogUtil.logInfoWithTag(
                            TAG,
                            "gopay error code:${it.code}---msg:${it.message}"
                        )

                        // 支付失败上报数据
                        AutoTrace.get().upload(
                            TradeTrackEvents.buildCreatePayOrderErrorParams(
                                it.code.toString(),
                                it.message.toString(),
                                mPayRequest.mPartnerId,
                                mPayRequest.mCountryCode,
                                mPayRequest.mSource,
                                mPayRequest.mPartnerOrder,
                                mPayRequest.processToken ?: "",
                                mPayRequest.mAutoOrderChannel,
                                isDirectPay,
                                mPayRequest.mCurrencyCode,
                                mPayRequest.mAmount.toString(),
                                mPayRequest.mPackageName,
                                mPayRequest.mProductName,
                                getScreenType(),
                                mPayRequest.mAppVersion
                            )
                        )
                        // Reads from payInfo.bizExt rather than mPayRequest. The auto-renew flag
                        // is true only when contractType is neither PAYMENT nor RECHARGE; a
                        // RECHARGE order gives false.
                        TradeTrackReporter.reportTradeCreatePayOrderResult(
                            payInfo.bizExt.partnerOrder,
                            payInfo.bizExt.processToken,
                            payInfo.bizExt.prePayToken ?: "",
                            BizNode.TRANSACTION_CONFIRMATION.value,
                            TransactionConfirmationStatusCodes.CODE_02_004_0010.statusCode,
                            BizResult.ERROR.value,
                            payInfo.type,
                            payInfo.bizExt.contractType != OrderType.PAYMENT
                                    && payInfo.bizExt.contractType != OrderType.RECHARGE,
                            payInfo.payType,
                            "${it.code ?: ""} -${it.message ?: ""}"
                        )
                    }

                    Status.LOADING -> {
                        PayLogUtil.logInfoWithTag(TAG, "gopay loading")
                        checkSafeCancel(it)
                    }

                    Status.SUCCESS -> {
                        PayLogUtil.logInfoWithTag(TAG, "gopay success")
                        // Same rule as the sign paths: payRequestId first, then payReqId, then
                        // contractCode, and only one is stored.
                        if (!it.data.isNullOrEmpty()) {
                            val data = it.data
                            if (data!!.isNotEmpty()) {
                                val payRequestId = JSONObject(data).optString("payRequestId")
                                val payReqId = JSONObject(data).optString("payReqId")
                                val contractCode = JSONObject(data).optString("contractCode")
                                if (!TextUtils.isEmpty(payRequestId)) {
                                    directPayViewModel.setPayRequestId(payRequestId)
                                } else if (!TextUtils.isEmpty(payReqId)) {
                                    directPayViewModel.setPayRequestId(payReqId)
                                } else if (!TextUtils.isEmpty(contractCode)) {
                                    directPayViewModel.setContractCode(contractCode)
                                }
                            }
                        }

                        AutoTrace.get().upload(
                            TradeTrackEvents.buildCreatePayOrderResultParams(
                                it.data.toString(),
                                it.code.toString(),
                                it.message.toString(),
                                mPayRequest.mPartnerId,
                                mPayRequest.mCountryCode,
                                mPayRequest.mSource,
                                mPayRequest.mPartnerOrder,
                                mPayRequest.processToken ?: "",
                                mPayRequest.mAutoOrderChannel,
                                isDirectPay,
                                mPayRequest.mCurrencyCode,
                                mPayRequest.mAmount.toString(),
                                mPayRequest.mPackageName,
                                mPayRequest.mProductName,
                                getScreenType(),
                                mPayRequest.mAppVersion
                            )
                        )
                        // Success report for the created order, with the same fields as the error
                        // report and an empty message.
                        TradeTrackReporter.reportTradeCreatePayOrderResult(
                            payInfo.bizExt.partnerOrder,
                            payInfo.bizExt.processToken,
                            payInfo.bizExt.prePayToken ?: "",
                            BizNode.TRANSACTION_CONFIRMATION.value,
                            TransactionConfirmationStatusCodes.CODE_02_004_0010.statusCode,
                            BizResult.SUCCESS.value,
                            payInfo.type,
                            payInfo.bizExt.contractType != OrderType.PAYMENT
                                    && payInfo.bizExt.contractType != OrderType.RECHARGE,
                            payInfo.payType,
                            ""
                        )
                    }

                    else -> {}
                }
            }
        }
    }

    // 风控验证被取消时结束页面
    private fun checkSafeCancel(resource: Resource<String>) {
        // Compares the code as text with the captcha-cancel type converted to a string. A null
        // code never matches, and the flow then continues.
        val isSafeCancel = resource.code == FingerPrintCode.ERROR_CAPTCHA_CANCEL.type.toString()
        PayLogUtil.logErrorWithTag(TAG, "checkSafeCancel:$isSafeCancel")
        if (isSafeCancel) {
            // On a captcha cancel, the global loading dialog is closed and finishPay sends the
            // cancel notice and cancels the partner order before the page closes.
            LoadingDialogHelper.dismissLoading()
            finishPay("direct pay risk cancel")
            finish()
        }
    }

    /**
     * The parameter is sent as the cancel notice's error message, with null becoming "". It is not
     * an OutcomesCode.
     */
    private fun finishPay(outcomesCode: String?) {
        // 上报支付取消事件
        val screenType =
            if (resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE && DeviceInfoHelper.isSupportHorizontalDisplay(
                    AppContext.getAppContext()
                )
            ) {
                ScreenType.ACROSSSCREEN.type
            } else {
                ScreenType.FULLSCREEN.type
            }
        // processToken is asserted non-null with !!, so this must only run for a request that
        // carries one.
        val bizExt = BizExt(
            mPayRequest.mCountryCode,
            mPayRequest.mPartnerId,
            mPayRequest.mPartnerOrder,
            screenType,
            mPayRequest.processToken!!,
            mPayRequest.mSource,
            prePayToken = mPayRequest.prePayToken,
            appSubPackage = mPayRequest.mAttach
        )
        OutcomesHelper.notifyCancel(
            OutcomesParam(
                channelId = mPayRequest.mAutoOrderChannel,
                appPackage = mPayRequest.mPackageName,
                errorMsg = outcomesCode ?: "",
                bizExt = bizExt
            )
        )

        // Cancels the partner order after the cancel notice, then closes the page.
        PayOrderFacade.cancelPartnerOrder(mPayRequest.mPartnerOrder)
        finish()
    }

    /**
     * Reports a fixed outcome code instead of a cancel. It sends an empty processToken in BizExt,
     * so it also works when the request has none, and does not cancel the partner order.
     */
    internal fun finishWithOutcome(outcomesCode: OutcomesCode) {
        val screenType =
            if (resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE && DeviceInfoHelper.isSupportHorizontalDisplay(
                    AppContext.getAppContext()
                )
            ) {
                ScreenType.ACROSSSCREEN.type
            } else {
                ScreenType.FULLSCREEN.type
            }
        val bizExt = BizExt(
            mPayRequest.mCountryCode,
            mPayRequest.mPartnerId,
            mPayRequest.mPartnerOrder,
            screenType,
            "",
            mPayRequest.mSource,
            prePayToken = mPayRequest.prePayToken,
            appSubPackage = mPayRequest.mAttach
        )
        OutcomesHelper.notifyResult(
            OutcomesParam(
                channelId = mPayRequest.mAutoOrderChannel,
                appPackage = mPayRequest.mPackageName,
                bizExt = bizExt
            ), outcomesCode
        )
        LoadingDialogHelper.dismissLoading()
        finish()
    }

    // 页面级监听回调
    private fun finishOnPayResult(
        processToken: String?,
        partnerOrderId: String?,
        outcomesCode: OutcomesCode?
    ) {
        if (TextUtils.isEmpty(directPayViewModel.payRequestData.value?.mPartnerOrder)) {
            if (processToken == mPayRequest.processToken) {
                finish()
            }
        } else {
            if (partnerOrderId == directPayViewModel.payRequestData.value?.mPartnerOrder) {
                finish()
            }
        }
    }

    // 返回键：上报支付取消并结束页面
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed. It logs a user cancel with status 02_001_0016 and ends through
        // finishPay, which notifies the cancel and cancels the partner order.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回支付取消
            PayLogUtil.logEvent("DirectPayActivity", mutableMapOf<String, String>().apply {
                putAll(
                    bizReportViewModel.buildRequestParams(
                        mPayRequest,
                        BizNode.TRANSACTION_CONFIRMATION.value,
                        BizResult.SUCCESS.value,
                        TransactionConfirmationStatusCodes.CODE_02_001_0016.statusCode
                    )
                )
                this[BizKeyType.KEY_EVENT_MESSAGE.value] = "user cancel"
            })

            finishPay(null)
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Skipped entirely when the view model has no request; otherwise the order is prepared and the
     * pay-center exposure is reported.
     */
    private fun reportPayStart() {
        directPayViewModel.payRequestData.value?.let {
            containerViewModel.prepareOrder(it, getScreenType())
            bizReportViewModel.reportPayCenterExposure(
                it,
                BizNode.TRANSACTION_CONFIRMATION.value,
                TransactionConfirmationStatusCodes.CODE_02_000_0001.statusCode,
                BizResult.SUCCESS.value,
                getScreenType(),
                TradeCenterType.Direct.value
            )
        }
    }

    /**
     * Sends the pay-click trace and button-click report. It runs in the delayed start just before
     * startPay, and only when the view model holds a request.
     */
    private fun reportPaySuccess() {
        directPayViewModel.payRequestData.value?.let { item ->
            val isDirectPay = if (!TextUtils.isEmpty(item.mToken)) {
                "1"
            } else {
                "0"
            }
            // Trace label for the action type: the first string for auto-renew requests, the
            // second for all others.
            val recharge = if (item.isAutoRenew()) {
                "签约"
            } else {
                "支付"
            }

            AutoTrace.get().upload(
                TradeTrackEvents.buildPayClickParams(
                    isDirectPay,
                    "true",
                    mPayRequest.mAutoOrderChannel,
                    getScreenType(),
                    recharge,
                    "0",
                    item.mCountryCode,
                    item.mSource,
                    item.mPartnerOrder,
                    item.processToken ?: "",
                    item.mPartnerId,
                    item.mCurrencyCode,
                    item.mAmount.toString(),
                    item.mPackageName,
                    item.mProductName,
                    item.mAppVersion,
                    item.mAutoRenew.toString(),
                    if (getScreenType() == ScreenType.DIRECTSCREEN.type) "1" else "0",
                    "",
                    "0"
                )
            )

            bizReportViewModel.reportPayButtonClick(
                item,
                BizNode.TRANSACTION_CONFIRMATION.value,
                TransactionConfirmationStatusCodes.CODE_02_002_0000.statusCode,
                BizResult.SUCCESS.value,
                getScreenType(),
                "",
                mPayRequest.mAutoOrderChannel,
                currentVoucher = "",
                combineOrderInfo = "",
                actualAmount = item.mAmount.toString()
            )
        }
    }

    /**
     * Reports that the single payment channel was exposed, using the orientation-derived screen
     * type for the trace.
     */
    private fun reportPayResult() {
        val isLandscape = if (resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            true
        } else false

        val screenType = if (isLandscape && DeviceInfoHelper.isSupportHorizontalDisplay(AppContext.getAppContext())) {
            ScreenType.ACROSSSCREEN.type
        } else {
            ScreenType.FULLSCREEN.type
        }

        directPayViewModel.payRequestData.value?.let {
            // A one-element list holding the request channel, serialized for both the trace and
            // the exposure report.
            val channel = arrayListOf<String>()
            channel.add(mPayRequest.mAutoOrderChannel)
            val isDirectPay = if (!TextUtils.isEmpty(it.mToken)) {
                "1"
            } else {
                "0"
            }
            AutoTrace.get().upload(
                TradeTrackEvents.buildPayTypeExposureParams(
                    GsonHolder.toJsonString(channel),
                    it.mCountryCode,
                    it.mSource,
                    it.mPartnerOrder,
                    it.processToken ?: "",
                    it.mPartnerId,
                    isDirectPay,
                    screenType,
                    it.mCurrencyCode,
                    it.mAmount.toString(),
                    this.formatCurrentTime(),
                    it.mPackageName,
                    it.mProductName,
                    it.mAppVersion,
                    it.mAutoRenew.toString(),
                    if (getScreenType() == ScreenType.DIRECTSCREEN.type) "1" else "0"
                )
            )

            bizReportViewModel.reportPaymentCodeExposure(
                it,
                BizNode.TRANSACTION_CONFIRMATION.value,
                TransactionConfirmationStatusCodes.CODE_02_001_0010.statusCode,
                BizResult.SUCCESS.value,
                GsonHolder.toJsonString(channel),
                TradeCenterType.Direct.value
            )
        }
    }

    private fun uploadDradaRel() {
        // No start-up cost trace is sent on tablets or fold screens.
        if (DeviceInfoHelper.isTablet() || DeviceInfoHelper.isFoldScreen(this)) return

        // Elapsed time since the caller's start stamp: for example, 1000 then a current time of
        // 1350 reports "350". With no extra, the stamp is 0 and the full epoch time is reported.
        val time = System.currentTimeMillis() - startTime
        val payRequest1 = this.directPayViewModel.payRequestData.value
        payRequest1?.let {
            AutoTrace.get().upload(
                TradeTrackEvents.buildAppStartCostTimeParams(
                    getScreenType(),
                    it.mCountryCode,
                    it.mSource,
                    it.mPartnerOrder,
                    it.processToken ?: "",
                    this.formatCurrentTime(),
                    it.mPartnerId,
                    it.mCurrencyCode,
                    it.mPackageName,
                    it.mAppVersion,
                    it.mAutoRenew.toString(),
                    if (getScreenType() == ScreenType.DIRECTSCREEN.type) "1" else "0",
                    AppInfo.AppInfoHelper().getVersionCode(
                        AppContext.getAppContext()
                    ).toString(),
                    time.toString(),
                    if (TextUtils.isEmpty(it.prePayToken)) "N" else "Y"
                )
            )
        }
    }

    /**
     * dismiss() does not fire the cancel listener, so leaving the page hides the dialog without
     * cancelling the order; showLoading is not called again on resume.
     */
    override fun onPause() {
        super.onPause()
        dismissProgress()
    }

    // 根据当前屏幕方向和设备能力设置页面方向
    private fun adjustOrientation() {
        // Portrait: lock to portrait when the flag equals BizResultType.N.value and horizontal
        // display is supported, else follow the user's rotation if auto-rotate is on. Landscape:
        // lock to landscape when supported, else follow the user's rotation if auto-rotate is on.
        // Any other orientation is left unchanged.
        when (resources?.configuration?.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                if (screenAdjustFlag == BizResultType.N.value && DeviceInfoHelper.isSupportHorizontalDisplay(
                        AppContext.getAppContext()
                    )
                ) {
                    try {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    } catch (e: IllegalStateException) {
                        // 捕获 "Cannot request orientation for translucent activity" 异常
                        PayLogUtil.logWarnWithTag(
                            "DirectPayActivity",
                            "Cannot set orientation for translucent activity: " + e.message
                        )
                    }
                } else if (DisplayUtil.isAutoRotateOn(this)) {
                    try {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                    } catch (e: IllegalStateException) {
                        // 捕获 "Cannot request orientation for translucent activity" 异常
                        PayLogUtil.logWarnWithTag(
                            "DirectPayActivity",
                            "Cannot set orientation for translucent activity: " + e.message
                        )
                    }
                }
            }

            Configuration.ORIENTATION_LANDSCAPE -> {
                if (DeviceInfoHelper.isSupportHorizontalDisplay(AppContext.getAppContext())) {
                    try {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    } catch (e: IllegalStateException) {
                        // 捕获 "Cannot request orientation for translucent activity" 异常
                        PayLogUtil.logWarnWithTag(
                            "DirectPayActivity",
                            "Cannot set orientation for translucent activity: " + e.message
                        )
                    }
                } else if (DisplayUtil.isAutoRotateOn(this)) {
                    try {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                    } catch (e: IllegalStateException) {
                        // 捕获 "Cannot request orientation for translucent activity" 异常
                        PayLogUtil.logWarnWithTag(
                            "DirectPayActivity",
                            "Cannot set orientation for translucent activity: " + e.message
                        )
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Skips dismissal while finishing, and does nothing if the dialog was never created.
     */
    private fun dismissProgress() {
        if (::mProgressDialog.isInitialized) {
            mProgressDialog.run {
                if (isShowing && !this@DirectPayActivity.isFinishing) {
                    this.dismiss()
                }
            }
        }
    }

    /**
     * Constant DIRECTSCREEN, used in every order request and most traces regardless of the actual
     * orientation.
     */
    fun getScreenType() = ScreenType.DIRECTSCREEN.type

    /**
     * Returns SIGN only when mAutoRenew equals SIGN.ori and SIGNANDPAY otherwise, including for
     * plain payments.
     */
    private fun getTransType(): String {
        return if (OrderType.SIGN.ori == mPayRequest.mAutoRenew){
            TransType.SIGN.type
        }else{
            TransType.SIGNANDPAY.type
        }
    }

    // 金额转换为分，舍去小数部分
    private fun getAmountInCents(): String {
        // For example, 12.345 becomes 1234.500, then ROUND_DOWN to scale 0 gives 1234 and the
        // string "1234"; toPlainString avoids exponent notation, and negatives round toward zero.
        return BigDecimal(mPayRequest.mAmount.toString())
            .multiply(BigDecimal(100))
            .setScale(0, BigDecimal.ROUND_DOWN)
            .toPlainString()
    }

    /**
     * Creates the dialog on the first call only. Later calls just show the existing dialog if
     * hidden, so their message, cancelable flag and listener are ignored.
     */
    private fun showProgressDialog(
        activity: Activity,
        cancelable: Boolean,
        message: Int,
        cancelListener: DialogInterface.OnCancelListener?
    ) {
        SoftReference(activity).get()?.let {
            if (!::mProgressDialog.isInitialized) {
                mProgressDialog = PayDialogs.createProgressDialog(it, it.getString(message)).apply {
                    setCanceledOnTouchOutside(false)
                    setTitle(context.resources.getString(message))
                    setCancelable(cancelable)
                    if (cancelListener != null) {
                        setOnCancelListener(cancelListener)
                    }
                }
            }
        }

        if (::mProgressDialog.isInitialized) {
            mProgressDialog.run {
                if (!isShowing) {
                    show()
                    // Adjusts the dialog window after show(), when the window exists.
                    adjustDialogWindow()
                }
            }
        }
    }

    /**
     * Exposes the parsed request, which is only valid once initData has run.
     */
    fun getPayRequest(): PayRequest = mPayRequest

    companion object {
        private const val TAG = "DirectPayActivity"

        /** The auth-scene callbacks go on with the result as the order's attach. */
        fun goPayOf(activity: DirectPayActivity, orderType: OrderType, prepayToken: String?, attach: String?) =
            activity.goPay(orderType, prepayToken, attach)

        /**
         * Re-enters the sign path with the auth scene's result as attach; host is the activity
         * used for the request.
         */
        fun signAndPayOf(activity: DirectPayActivity, orderType: OrderType, host: Activity, prepayToken: String?, attach: String?) =
            activity.signAndPay(orderType, host, prepayToken, attach)
    }
}

/*
 * Runs a quick-payment screen. It reads a PayRequest, a preferred pay type and timing and screen
 * extras from the launching intent and reports start analytics. After a short delay it starts a
 * pay or sign-and-pay flow through lifecycle observers, or forwards straight to the full trade
 * center when no pay type is given. Results arrive through an outcomes broadcast receiver, the
 * observers' LiveData or a payment polling observer. Each path either closes the screen, reports a
 * cancel, opens the result page or navigates to the trade center. FastPayViewModel holds the
 * shared state (payRequest, defaultPayType, payOrder), and one loading dialog is reused across the
 * flow.
 */
package com.oplus.pay.trade.fast.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.device.DeviceInfoHelper
import com.oplus.pay.basic.util.ui.DisplayUtil
import com.oplus.pay.biz.BizResultType
import com.oplus.pay.biz.OrderType
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.TransactionConfirmationStatusCodes
import com.oplus.pay.order.PayOrderFacade
import com.oplus.pay.outcomes.OutcomesCode
import com.oplus.pay.outcomes.OutcomesHelper
import com.oplus.pay.outcomes.OutcomesParam
import com.oplus.pay.outcomes.model.ChannelQueryResp
import com.oplus.pay.trade.fast.observer.PayObserver
import com.oplus.pay.trade.fast.observer.SignAndPayObserver
import com.oplus.pay.trade.fast.polling.FastPayPollingObserver
import com.oplus.pay.trade.model.PayRequest
import com.oplus.pay.trade.polling.PaymentPollingManager
import com.oplus.pay.trade.usecase.CalculateUseCase
import com.oplus.pay.trade.usecase.TradeCenterType
import com.oplus.pay.trade.viewmodel.TradeReportViewModel
import com.oplus.pay.trade.viewmodel.FastPayViewModel
import com.oplus.pay.ui.BaseActivity
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.analytics.TradeTrackEvents
import app.appinfo.AppInfo
import app.payment.state.PaymentStatePersistenceManager
import app.util2.formatCurrentTime
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import json.GsonHolder
import org.json.JSONObject
import pay.facade.TradeFacade
import trace.TradeTraceEvents
import ui.util.showProgressWithTips
import java.lang.ref.WeakReference

@Route(path = "/TradeCenter/fastPay")
class FastPayActivity : BaseActivity() {

    /**
     * Resolved on first use and scoped to this activity, so the request, pay type and payOrder it
     * holds are shared by the observers, the receiver and the polling callback.
     */
    private val viewModel: Lazy<FastPayViewModel> = lazy {
        ViewModelProvider(this)[FastPayViewModel::class.java]
    }

    /**
     * Receives the exposure and click reports that accompany the trace uploads in the report*
     * methods.
     */
    private val tradeViewModel: Lazy<TradeReportViewModel> = viewModels()

    /**
     * Set in onCreate before any registration; registered either there or in dispatchPayFlow, and
     * unregistered when a matching outcome arrives or in onDestroy.
     */
    private lateinit var mReceiver: BroadcastReceiver

    /**
     * The single loading dialog: created once by showLoadingDialog and reused, then cleared by
     * dismissDialog only after it was actually showing.
     */
    private var dialog: AlertDialog? = null

    /**
     * Raw intent value compared with BizResultType.N.value in updateOrientation and passed on to
     * the trade center, where a null becomes "N".
     */
    private var enableScreenAdjust: String? = null

    /**
     * Created once in onResume and removed from the lifecycle and nulled in onDestroy.
     */
    private var pollingObserver: FastPayPollingObserver? = null

    private fun getTradeViewModel(): TradeReportViewModel {
        return tradeViewModel.value
    }

    private fun getViewModel(): FastPayViewModel {
        return viewModel.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation from saved state finish is requested, but the rest of onCreate still runs
        // in this call.
        if (savedInstanceState != null) {
            finish()
        }
        // No enter animation; the named resource is used as the exit animation of the outgoing
        // screen.
        overridePendingTransition(0, R.anim.nav_default_pop_enter_anim)
        val payRequest =
            PayRequest.parseJson(intent.getStringExtra("/TradeCenter/payRequest"))
        // A missing or empty extra gives 0; otherwise the string is parsed as milliseconds and
        // compared with the current time in reportPayDuration.
        val startTime = if (TextUtils.isEmpty(intent.getStringExtra("/TradeCenter/startTime"))) {
            0L
        } else {
            intent.getStringExtra("/TradeCenter/startTime")?.toLong() ?: 0L
        }
        reportPayDuration(payRequest, startTime)

        val payType = intent.getStringExtra("/TradeCenter/fastPayType")

        enableScreenAdjust = intent.getStringExtra("/TradeCenter/enableScreenAdjust")

        // The receiver keeps this parsed request to match incoming outcomes by processToken and to
        // hand it to the trade center on failure.
        mReceiver = FastPayReceiver(payRequest)
        reportFastPayCreate(payRequest, payType)
        // A payRequest already in the ViewModel means state survived from an earlier run of this
        // screen, so only the outcome receiver is re-registered and no new pay flow starts.
        if (getViewModel().payRequest.value != null) {
            OutcomesHelper.registerOutcomesReceiver(this, mReceiver)
        } else {
            // Without a preferred pay type there is nothing to pay quickly with, so the full trade
            // center is opened directly.
            if (TextUtils.isEmpty(payType)) {
                enterTradeCenter(payRequest)
            } else {
                // The ViewModel is filled before dispatch so the loading-cancel handler, the
                // polling callback and jumpToPaymentResultPage can read the request and pay type
                // later.
                getViewModel().payRequest.value = payRequest
                getViewModel().isFastPay.value = true
                getViewModel().defaultPayType.value = payType
                showLoading(R.string.opay_paysub_crashier_go_pay_dot_new)

                // Dispatch runs 350 ms later on the main looper while the loading dialog shows;
                // the isFinishing check stops a flow from starting once the screen is closing. The
                // payType!! is non-null here because this branch is only reached when payType is
                // non-empty.
                Handler().postDelayed({
                    if (!isFinishing) {
                        dispatchPayFlow(payRequest, payType!!)
                    }
                }, 350)
            }
        }
        // Runs after enableScreenAdjust is read, because the portrait lock depends on it.
        updateOrientation()
    }


    override fun onResume() {
        super.onResume()
        // A non-empty payOrder shows the paying dialog again on return, since onPause dismissed
        // it.
        if (!TextUtils.isEmpty(getViewModel().payOrder.value)) {
            showLoading(R.string.oplus_pay_paying)
        }
        // 初始化轮询观察者
        if (pollingObserver == null) {
            initPollingObserver()
        }
    }

    override fun onPause() {
        super.onPause()
        dismissDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // mReceiver is lateinit, so it is only unregistered once assigned.
        if (::mReceiver.isInitialized) {
            OutcomesHelper.unregisterOutcomesReceiver(this, mReceiver)
        }
        // 清理轮询观察者
        pollingObserver?.let { observer ->
            lifecycle.removeObserver(observer)
            PayLogUtil.i("FastPayActivity", "onDestroy: polling observer removed from lifecycle")
        }
        pollingObserver = null
    }


    override fun onStart() {
        super.onStart()
        hideSystemBars()
    }

    override fun canChangeOrientation(): Boolean {
        return false
    }


    /**
     * Closes, cancels or escalates this screen based on outcome broadcasts. Until a payOrder
     * exists, a broadcast is matched by the processToken in its bizExt; after that it is matched
     * by payOrder. Unmatched broadcasts are ignored and the receiver stays registered.
     */
    inner class FastPayReceiver(private val payRequest: PayRequest) : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // Both extras are cast with as?, so a missing or wrong-typed extra becomes null rather
            // than throwing.
            val param =
                intent?.getSerializableExtra("com.oplus.pay.extra.outcomes") as? OutcomesParam
            val outcomesCode =
                intent?.getSerializableExtra("com.oplus.pay.extra.outcomes.result") as? OutcomesCode
            outcomesCode?.let {
                PayLogUtil.i("FastPayReceiver outcomesCode:$outcomesCode")
                // No payOrder yet, so the request's processToken is the only key linking this
                // broadcast to the current flow.
                if (TextUtils.isEmpty(getViewModel().payOrder.value)) {
                    if (payRequest.processToken == param?.bizExt?.processToken) {
                        // Unregistered before acting so a repeated broadcast for the same flow is
                        // not handled twice.
                        OutcomesHelper.unregisterOutcomesReceiver(this@FastPayActivity, mReceiver)
                        // On cancel the handler just returns, leaving the screen as it is; the
                        // cancel path in reportCancelOutcome finishes it separately.
                        if (OutcomesCode.CODE_CANCELED == outcomesCode) {
                            //处理用户在快捷支付页取消支付的逻辑
                            PayLogUtil.d("FastPayReceiver CODE_CANCELED return  ")
                            return
                        }
                        if (OutcomesCode.CODE_SUCCESS == outcomesCode) {
                            //如果回调支付成功即关闭快捷支付
                            closeActivity()
                        } else {
                            //如果回调支付失败即进入交易页
                            enterTradeCenter(payRequest)
                        }
                    }
                } else {
                    // Once an order exists, the broadcast must carry the same payOrder; otherwise
                    // it belongs to another flow and is ignored.
                    if (getViewModel().payOrder.value == param?.payOrder) {
                        OutcomesHelper.unregisterOutcomesReceiver(this@FastPayActivity, mReceiver)
                        if (OutcomesCode.CODE_CANCELED == outcomesCode) {
                            //处理用户在快捷支付页取消支付的逻辑
                            PayLogUtil.d("FastPayReceiver CODE_CANCELED return  ")
                            return
                        }
                        if (OutcomesCode.CODE_SUCCESS == outcomesCode) {
                            //如果回调支付成功即关闭快捷支付
                            closeActivity()
                        } else {
                            //如果回调支付失败即进入交易页
                            enterTradeCenter(payRequest)
                        }
                    }
                }
            } ?: kotlin.run {
                // A broadcast with no result code closes the screen without any matching check.
                closeActivity()
            }

        }
    }

    /**
     * Picks the flow from mAutoRenew and prePayToken. For SIGN or SIGNANDPAY the flow only starts
     * when isAutoRenewToPayCenter is true: an empty prePayToken goes to signAndPay and a present
     * one to goPay. Every other value pays as PAYMENT through goPay. The trailing Unit makes the
     * let block non-null, so auto is null only when processToken is null. That case reports
     * CODE_5005 and closes the screen.
     */
    private fun dispatchPayFlow(request: PayRequest, payType: String) {
        reportPayPrepare(request, payType)
        val auto = request.processToken?.let {
            when (request.mAutoRenew) {
                OrderType.SIGN.ori -> {
                    if (request.isAutoRenewToPayCenter()) {
                        if (TextUtils.isEmpty(request.prePayToken)) {
                            signAndPay(OrderType.SIGN, request, payType)
                        } else {
                            goPay(OrderType.SIGN, request, payType)
                        }
                    }
                }
                OrderType.SIGNANDPAY.ori -> {
                    if (request.isAutoRenewToPayCenter()) {
                        if (TextUtils.isEmpty(request.prePayToken)) {
                            signAndPay(OrderType.SIGNANDPAY, request, payType)
                        } else {
                            goPay(OrderType.SIGNANDPAY, request, payType)
                        }
                    }
                }
                else -> {
                    goPay(OrderType.PAYMENT, request, payType)
                }
            }
            // Reported and the receiver registered even when a SIGN or SIGNANDPAY request started
            // no flow because isAutoRenewToPayCenter was false.
            reportTransactionConfirmation(request, payType)
            OutcomesHelper.registerOutcomesReceiver(this, mReceiver)
            Unit
        }
        if (auto == null) {
            reportOutcomeCode(OutcomesCode.CODE_5005, request, payType)
        }
    }

    /**
     * Adds a PayObserver to the activity lifecycle with show-loading and dismiss callbacks and
     * watches its payResult. "PAY_ERROR_CANCEL" reports a cancel and finishes; any other emitted
     * value hands over to the full trade center.
     */
    private fun goPay(orderType: OrderType, payRequest: PayRequest, payType: String) {
        val payObserver = PayObserver(
            getViewModel(),
            orderType,
            payRequest,
            payType,
            {
                showLoading(R.string.oplus_pay_paying)
            },
            {
                dismissDialog()
            },
            getTradeViewModel()
        )
        lifecycle.addObserver(payObserver)
        // Observed with this activity as owner, so delivery stops when the activity is destroyed.
        payObserver.payResult.observe(this) { resultCode ->
            if ("PAY_ERROR_CANCEL" == resultCode) {
                reportCancelOutcome(payRequest, payType)
            } else {
                //进入交易页
                enterTradeCenter(payRequest)
            }
        }
    }

    /**
     * Same shape as goPay, but uses SignAndPayObserver and its resultLiveData. dispatchPayFlow
     * uses it for sign orders that have no prePayToken yet.
     */
    private fun signAndPay(orderType: OrderType, payRequest: PayRequest, payType: String) {
        val payObserver = SignAndPayObserver(
            getViewModel(),
            orderType,
            payRequest,
            payType,
            {
                showLoading(R.string.oplus_pay_paying)
            },
            {
                dismissDialog()
            },
            getTradeViewModel()
        )
        lifecycle.addObserver(payObserver)
        payObserver.resultLiveData.observe(this) { resultCode ->
            if ("PAY_ERROR_CANCEL" == resultCode) {
                reportCancelOutcome(payRequest, payType)
            } else {
                //进入交易页
                enterTradeCenter(payRequest)
            }
        }
    }

    /**
     * The observer gets the activity only through a WeakReference, plus the ViewModel and a
     * listener. A successful channel result dismisses the loading dialog and opens the result
     * page. Errors are only logged, so the screen stays as it is. If construction throws,
     * pollingObserver stays null and the next onResume tries again.
     */
    private fun initPollingObserver() {
        try {
            pollingObserver = FastPayPollingObserver(
                WeakReference(this),
                getViewModel(),
                object : PaymentPollingManager.ChannelItemListener {
                    override fun onError(errorCode: String, errorMsg: String?) {
                        PayLogUtil.w("FastPayActivity", "onPollingFailed: errorCode=$errorCode, errorMsg=$errorMsg")
                    }

                    override fun onItemResult(resp: ChannelQueryResp?) {
                        PayLogUtil.i("FastPayActivity", "onPollingSuccess: payment polling completed successfully")
                        dismissDialog()
                        jumpToPaymentResultPage()
                    }
                }
            )
            // The non-null assertion holds because the field was assigned just above in the same
            // try block.
            lifecycle.addObserver(pollingObserver!!)
            PayLogUtil.i("FastPayActivity", "initPollingObserver: polling observer initialized")
        } catch (e: Exception) {
            PayLogUtil.e(
                "FastPayActivity",
                "initPollingObserver: failed to initialize polling observer" + e.message
            )
        }
    }

    /**
     * Builds OutcomesParam from the ViewModel rather than the intent, so it reflects the chosen
     * pay type and any payOrder. A missing pay type or order becomes an empty string. Without a
     * payRequest it only logs and returns, leaving the screen open.
     */
    private fun jumpToPaymentResultPage() {
        try {
            PayLogUtil.i("FastPayActivity", "jumpToPaymentResultPage: jumping to payment result page")
            val payRequest = getViewModel().payRequest.value
            if (payRequest == null) {
                PayLogUtil.e("FastPayActivity", "jumpToPaymentResultPage: payRequest is null")
                return
            }
            val payType = getViewModel().defaultPayType.value ?: ""
            val payOrder = getViewModel().payOrder.value ?: ""
            val bizExt = BizExt(
                countryCode = payRequest.mCountryCode,
                partnerCode = payRequest.mPartnerId,
                partnerOrder = payRequest.mPartnerOrder,
                screenType = getViewModel().getPreLoadCashierType(this),
                processToken = payRequest.processToken ?: "",
                schemePackageName = payRequest.schemePackageName
            )
            val outcomesParam = OutcomesParam(
                channelId = payType,
                appPackage = payRequest.mPackageName,
                payOrder = payOrder,
                bizExt = bizExt
            )
            OutcomesHelper.launchOutcomes(this, outcomesParam)
            // The screen finishes right after launching the outcomes page, without the
            // persisted-data clearing done in closeActivity.
            finish()
        } catch (e: Exception) {
            PayLogUtil.e("FastPayActivity", "jumpToPaymentResultPage: failed to jump to result page" + e.message)
        }
    }

    /**
     * The dialog is cancelable. Backing out of it reports a cancel for the current request, or
     * just finishes when the ViewModel has no request.
     */
    private fun showLoading(descRes: Int) {
        showLoadingDialog(this, true, descRes) {
            val payType = getViewModel().defaultPayType.value ?: ""

            getViewModel().payRequest.value?.let {
                reportCancelOutcome(it, payType)
            } ?: run {
                finish()
            }
        }
    }

    private fun dismissDialog() {
        // Only a showing dialog is dismissed and cleared; a dialog that was created but never
        // shown is kept for reuse. The finally block clears the field even if dismiss throws.
        dialog?.let {
            if (it.isShowing) {
                try {
                    it.dismiss()
                } finally {
                    dialog = null
                }
            }
        }
    }


    /**
     * Creates the dialog once and reuses it afterwards. simpleDialog is non-null only in the call
     * that created the dialog, so onDialogShown runs only on that first show. Each call reapplies
     * cancelable and the cancel listener, and showing is skipped while the activity is finishing
     * or the dialog is already visible.
     */
    private fun showLoadingDialog(
        activity: Activity,
        cancelable: Boolean,
        resId: Int,
        onCancelListener: DialogInterface.OnCancelListener?
    ) {
        var simpleDialog: COUIAlertDialogBuilder? = null
        val weakReference = WeakReference<Activity>(activity)
        // The weak reference is checked before building; if it is empty the dialog stays null and
        // nothing below runs.
        if (null == dialog) {
            val activity1 = weakReference.get()
            dialog = if (null != activity1) {
                simpleDialog =
                    COUIAlertDialogBuilder(this, R.style.COUIAlertDialog_Rotating)
                simpleDialog.create()
            } else {
                null
            }
        }
        dialog?.let {
            it.apply {
                setCancelable(cancelable)
                setCanceledOnTouchOutside(false)
                onCancelListener?.let { listener ->
                    setOnCancelListener(listener)
                }
                if (!activity.isFinishing && !isShowing) {
                    try {
                        show()
                        simpleDialog?.onDialogShown()
                        // The tip text comes from the dialog's own context resources and is
                        // applied after show; any exception from showing or setting the tip is
                        // caught and ignored.
                        val msg = it.context.resources.getString(resId)
                        showProgressWithTips(msg)
                    } catch (e: Exception) {

                    }
                }
            }
        }
    }

    /**
     * Screen type is ACROSSSCREEN only when landscape on a large screen; e.g. landscape on a
     * phone-sized screen still reports FULLSCREEN. It notifies the cancel, cancels the partner
     * order, then finishes directly, without the persisted-data clearing done in closeActivity.
     */
    private fun reportCancelOutcome(payRequest: PayRequest, payType: String) {
        val isLandscape: Boolean =
            resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        val screenType = if (isLandscape && DeviceInfoHelper.isLargeScreen(AppRuntime.getContext())) {
            ScreenType.ACROSSSCREEN.type
        } else {
            ScreenType.FULLSCREEN.type
        }
        val bizExt = BizExt(
            countryCode = payRequest.mCountryCode,
            partnerCode = payRequest.mPartnerId,
            partnerOrder = payRequest.mPartnerOrder,
            screenType = screenType,
            processToken = payRequest.processToken ?: "",
            source = payRequest.mSource,
            prePayToken = payRequest.prePayToken,
            appSubPackage = payRequest.mAttach
        )
        val outcomesParam = OutcomesParam(
            channelId = payType,
            appPackage = payRequest.mPackageName,
            bizExt = bizExt
        )
        OutcomesHelper.notifyCancel(outcomesParam)
        PayOrderFacade.cancelPartnerOrder(payRequest.mPartnerOrder)

        finish()
    }

    /**
     * Only reached from dispatchPayFlow when processToken is null, which is why processToken is
     * sent as an empty string. A null request skips the notification, but the screen still closes.
     */
    private fun reportOutcomeCode(code: OutcomesCode, request: PayRequest?, payType: String) {
        val isLandscape: Boolean =
            resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        val screenType = if (isLandscape && DeviceInfoHelper.isLargeScreen(AppRuntime.getContext())) {
            ScreenType.ACROSSSCREEN.type
        } else {
            ScreenType.FULLSCREEN.type
        }
        request?.let {
            val bizExt = BizExt(
                countryCode = it.mCountryCode,
                partnerCode = it.mPartnerId,
                partnerOrder = it.mPartnerOrder,
                screenType = screenType,
                processToken = "",
                source = it.mSource,
                prePayToken = it.prePayToken,
                appSubPackage = it.mAttach
            )
            val outcomesParam = OutcomesParam(
                channelId = payType,
                appPackage = it.mPackageName,
                bizExt = bizExt
            )
            OutcomesHelper.notifyResult(outcomesParam, code)
        }
        closeActivity()
    }

    private fun closeActivity() {
        // Clears persisted payment data keyed by the ViewModel request's processToken, which may
        // be null, before finishing.
        PaymentStatePersistenceManager.clearAllPaymentData(getViewModel().payRequest.value?.processToken)
        finish()
    }

    /**
     * Passed to the trade center navigation as a function reference. It copies the optional notice
     * and calculate-results extras from this activity's intent onto the postcard. An empty notice
     * is not copied.
     */
    private fun getPreParams(postcard: Postcard): Postcard {
        intent.getStringExtra("pre_param_notice")?.let { notice ->
            if (notice.isNotEmpty()) {
                postcard.withString("pre_param_notice", notice)
            }
        }
        intent.getParcelableExtra<CalculateUseCase.CalculateResults>(
            "pre_param_calculate_results"
        )?.let { results ->
            postcard.withParcelable("pre_param_calculate_results", results)
        }
        return postcard
    }

    /**
     * Uploads the enter-trade-center trace, closes the loading dialog, navigates to the pay page
     * with the request as JSON, then finishes this screen. A missing pay type falls back to
     * "unknown" and a missing enableScreenAdjust to "N". The prePayToken flag is "0" when empty
     * and "1" otherwise.
     */
    private fun enterTradeCenter(payRequest: PayRequest) {
        AutoTrace.get().upload(
            TradeTraceEvents.fastPayEnterTradeCenter(
                payRequest.processToken,
                payRequest.mPartnerOrder,
                payRequest.mPartnerId,
                payRequest.mCountryCode,
                payRequest.mCurrencyCode ?: "",
                payRequest.mAmount.toString(),
                payRequest.mSource,
                payRequest.mPackageName,
                payRequest.mProductName,
                "",
                getViewModel().getPreLoadCashierType(this@FastPayActivity),
                payRequest.prePayToken ?: "",
                if (TextUtils.isEmpty(payRequest.prePayToken)) "0" else "1",
                getViewModel().defaultPayType.value ?: "unknown",
                getViewModel().defaultPayType.value ?: "unknown",
                getFastChangeCancelTimes()
            )
        )
        dismissDialog()
        TradeFacade.navigateToPayPage(
            this,
            payRequest.toJsonString(),
            payType = getViewModel().defaultPayType.value ?: "unknown",
            enableScreenAdjust = enableScreenAdjust ?: "N",
            isFastPay = true,
            payId = payRequest.mPayId,
            getPreParams = this::getPreParams
        )
        finish()
    }

    /**
     * Unlike the cancel and outcome reports, the screen type here depends on landscape alone, with
     * no large-screen check. The single pay type is sent as a one-element JSON list; a null
     * payType gives a list holding one empty string.
     */
    private fun reportFastPayCreate(request: PayRequest, payType: String?) {
        val isLandscape: Boolean =
            resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        val screenType = if (isLandscape) {
            ScreenType.ACROSSSCREEN.type
        } else {
            ScreenType.FULLSCREEN.type
        }
        val payTypeList = mutableListOf<String>()
        payTypeList.add(payType ?: "")
        // "1" when the request carries a non-empty mToken, otherwise "0".
        val isLoginMstoken: String = if (TextUtils.isEmpty(request.mToken)) "0" else "1"
        AutoTrace.get().upload(
            TradeTrackEvents.buildPayTypeExposureParams(
                GsonHolder.toJson(payTypeList),
                request.mCountryCode,
                request.mSource,
                request.mPartnerOrder,
                request.processToken ?: "",
                request.mPartnerId,
                isLoginMstoken,
                screenType,
                request.mCurrencyCode,
                request.mAmount.toString(),
                formatCurrentTime(),
                request.mPackageName,
                request.mProductName,
                request.mAppVersion,
                request.mAutoRenew.toString(),
                "0"
            )
        )
        getTradeViewModel().reportQuickPaymentCodeExposure(
            request,
            BizNode.TRANSACTION_CONFIRMATION.value,
            TransactionConfirmationStatusCodes.CODE_02_001_0010.statusCode,
            BizResult.SUCCESS.value,
            GsonHolder.toJson(payTypeList),
            TradeCenterType.Fast.value
        )
    }

    /**
     * Sent once a flow has been dispatched. The confirm label depends on isAutoRenew, the
     * password-free flag is always "true", and the actual amount reported is the request amount as
     * a string.
     */
    private fun reportTransactionConfirmation(request: PayRequest, payType: String) {
        val isLoginMcstoken = if (TextUtils.isEmpty(request.mToken)) {
            "0"
        } else {
            "1"
        }
        val isHasPasswordFree = "true"
        val confirmType = if (request.isAutoRenew()) "签约" else "支付"
        val autoTrace = AutoTrace.get()
        autoTrace.upload(
            TradeTrackEvents.buildPayClickParams(
                isLoginMcstoken,
                isHasPasswordFree,
                payType,
                getViewModel().getPreLoadCashierType(this),
                confirmType,
                "0",
                request.mCountryCode,
                request.mSource,
                request.mPartnerOrder,
                request.processToken ?: "",
                request.mPartnerId,
                request.mCurrencyCode,
                request.mAmount.toString(),
                request.mPackageName,
                request.mProductName,
                request.mAppVersion,
                request.mAutoRenew.toString(),
                "0",
                "",
                "0"
            )
        )
        getTradeViewModel().reportPayButtonClick(
            request,
            BizNode.TRANSACTION_CONFIRMATION.value,
            TransactionConfirmationStatusCodes.CODE_02_002_0000.statusCode,
            BizResult.SUCCESS.value,
            TradeCenterType.Fast.value,
            attachCheckBox = "",
            currentChannel = payType,
            currentVoucher = "",
            combineOrderInfo = "",
            actualAmount = request.mAmount.toString())
    }

    /**
     * Like reportFastPayCreate, it uses landscape alone for the screen type. Both uploads are
     * skipped when the request is null.
     */
    private fun reportPayPrepare(payRequest: PayRequest?, payType: String) {
        val isLandscape: Boolean =
            resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        val screenType = if (isLandscape) {
            ScreenType.ACROSSSCREEN.type
        } else {
            ScreenType.FULLSCREEN.type
        }
        payRequest?.let {
            AutoTrace.get().upload(
                TradeTraceEvents.fastPayPrepare(
                    it.processToken ?: "",
                    it.mPartnerOrder ?: "",
                    it.mPartnerId ?: "",
                    it.mCountryCode ?: "",
                    it.mCurrencyCode ?: "",
                    it.mAmount.toString(),
                    it.mSource ?: "",
                    it.mPackageName ?: "",
                    it.mProductName ?: "",
                    it.mAppVersion ?: "",
                    if (TextUtils.isEmpty(it.mToken)) {
                        "0"
                    } else {
                        "1"
                    },
                    screenType ?: "",
                    it.prePayToken ?: "",
                    if (TextUtils.isEmpty(it.prePayToken)) "0" else "1",
                    payType,
                )
            )
        }
        payRequest?.let {
            getTradeViewModel().reportPayCenterExposure(
                it,
                BizNode.TRANSACTION_CONFIRMATION.value,
                TransactionConfirmationStatusCodes.CODE_02_000_0001.statusCode,
                BizResult.SUCCESS.value,
                screenType,
                TradeCenterType.Fast.value
            )
        }
    }

    /**
     * 根据当前屏幕方向设置快速入口的请求方向
     */
    private fun updateOrientation() {
        // Portrait on a large screen with enableScreenAdjust equal to BizResultType.N.value locks
        // portrait. Landscape on a large screen locks landscape. Otherwise, with auto-rotate on,
        // orientation follows the user. Any other orientation value, or a null configuration,
        // leaves requestedOrientation unchanged.
        val newConfig = resources?.configuration
        val orientation = newConfig?.orientation
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                if (enableScreenAdjust == BizResultType.N.value &&
                    DeviceInfoHelper.isLargeScreen(AppRuntime.getContext())
                ) {
                    // Setting the orientation can throw IllegalStateException; it is caught and
                    // logged, and the orientation stays as it was.
                    try {
                        // enableScreenAdjust = "N" 且为大屏设备时，快速入口强制竖屏展示
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    } catch (e: IllegalStateException) {
                        PayLogUtil.w("FastPayActivity", "Cannot set orientation for translucent activity: ${e.message}")
                    }
                    return
                }
                if (DisplayUtil.isAutoRotateOn(this)) {
                    try {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                    } catch (e: IllegalStateException) {
                        PayLogUtil.w("FastPayActivity", "Cannot set orientation for translucent activity: ${e.message}")
                    }
                }
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                if (DeviceInfoHelper.isLargeScreen(AppRuntime.getContext())) {
                    try {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    } catch (e: IllegalStateException) {
                        PayLogUtil.w("FastPayActivity", "Cannot set orientation for translucent activity: ${e.message}")
                    }
                    return
                }
                if (DisplayUtil.isAutoRotateOn(this)) {
                    try {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                    } catch (e: IllegalStateException) {
                        PayLogUtil.w("FastPayActivity", "Cannot set orientation for translucent activity: ${e.message}")
                    }
                }
            }
            else -> return
        }
    }

    /**
     * 上报支付时长
     */
    private fun reportPayDuration(payReq: PayRequest?, startTime: Long) {

        // Tablets and foldables report nothing; for other devices the duration is only uploaded
        // when a request was parsed.
        if (DeviceInfoHelper.isTablet() || DeviceInfoHelper.isFoldScreen(this)) {
            return
        }

        val endTime = System.currentTimeMillis()
        // Milliseconds from the launch time in the intent to now; e.g. a start of 1000 with now at
        // 1350 reports "350".
        val duration = endTime - startTime
        if (payReq != null) {
            AutoTrace.get().upload(
                TradeTrackEvents.buildAppStartCostTimeParams(
                    getViewModel().getPreLoadCashierType(this),
                    payReq.mCountryCode,
                    payReq.mSource,
                    payReq.mPartnerOrder,
                    payReq.processToken ?: "",
                    formatCurrentTime(),
                    payReq.mPartnerId,
                    payReq.mCurrencyCode,
                    payReq.mPackageName,
                    payReq.mAppVersion,
                    payReq.mAutoRenew.toString(),
                    "0",
                    AppInfo.AppInfoHelper().getVersionCode(AppRuntime.getContext()).toString(),
                    duration.toString(),
                    if (!TextUtils.isEmpty(payReq.prePayToken)) "Y" else "N"
                )
            )
        }
    }

    /**
     * 获取快捷支付切换取消次数
     */
    private fun getFastChangeCancelTimes(): String {
        // Reads the count from the outcomes preferences JSON as a string for the
        // enter-trade-center trace; a JSON parse failure is thrown out of this method.
        val preferences = OutcomesHelper.getPreferencesJson()
        return JSONObject(preferences).optString("BIZ_FAST_CHANGE_CANCEL_TIMES") ?: "0"
    }


}

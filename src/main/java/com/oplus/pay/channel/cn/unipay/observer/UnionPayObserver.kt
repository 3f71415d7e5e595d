/*
 * Runs one UnionPay payment attempt for a host activity, using that activity's lifecycle both to
 * start the flow in onCreate and to query the outcome once the user comes back. onCreate checks
 * whether the channel app is installed. If it is not, the user is offered a download through the
 * install dialog or the page finishes; if it is, the order's channel data is parsed for a ticket
 * that the view model uses to launch the app. After the pay app returns, onResume calls
 * handlePayResult, which picks one of three result queries; on error, handlePollingResult either
 * re-queries after the view model's next interval, shows the confirm dialog, or finishes. Each
 * dialog is kept in a field so refreshDialogs can rebuild the ones currently showing, and two
 * main-thread handlers carry delayed polling and install-check timeouts that onDestroy clears.
 */
package com.oplus.pay.channel.cn.unipay.observer

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cdo.oaps.api.Oaps
import com.google.gson.reflect.TypeToken
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.cn.unipay.model.ChannelPayInfo
import com.oplus.pay.channel.cn.unipay.usecase.DownloadInfoCallBack
import com.oplus.pay.channel.cn.unipay.viewmodel.UnionPayViewModel
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.config.provider.UnionPayEnv
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.outcomes.OutcomesParam
import app.dialog2.PayDialogs
import json.GsonHolder
import app.log.logEvent
import org.json.JSONObject
import pay.trace6.DradaRelReporter
import ui.util.showProgressWithTips
import java.lang.ref.SoftReference

/**
 * Lifecycle observer that drives the UnionPay channel flow and its dialogs.
 */
class UnionPayObserver(
    private val activityRef: SoftReference<Activity>,
    private val viewModel: UnionPayViewModel,
    private val openChannelParams: OpenChannelParams?
) : DefaultLifecycleObserver {

    /**
     * Cached so showPayConfirmDialog reuses one instance and refreshPayConfirmDialog can reach it;
     * dismissPayConfirmDialog resets it to null after dismissing a showing dialog, so the next
     * show builds a fresh one.
     */
    private var payConfirmDialog: AlertDialog? = null
    /**
     * Reset to null by dismissOpenAppDialog, so showOpenAppDialog builds a new instance whenever
     * the previous one was dismissed through that method.
     */
    private var openAppDialog: AlertDialog? = null
    /**
     * Built once in init from the activity held at construction and replaced only by
     * refreshWaitingDialog; if the reference was already cleared then, it stays null and
     * showWaitingDialog does nothing.
     */
    private var waitingDialog: AlertDialog? = null
    /**
     * Overwritten on each showInstallDialog call, so only the latest instance is tracked for
     * refreshInstallDialog.
     */
    private var installDialog: Dialog? = null
    /**
     * Built on first need by showErrorTipDialog and reused while not null; dismissErrorTipDialog
     * hides it without clearing the field.
     */
    private var errorTipDialog: Dialog? = null
    /**
     * Kept so onDestroy can remove the same instance from the decor view's tree observer; it stays
     * null on devices where isFold is false.
     */
    private var layoutListener: FoldCloseLayoutListener? = null

    /**
     * Carries the delayed re-queries and the delayed finish from handlePollingResult. It is
     * separate from timeOutHandler so each group can be cleared alone, as the install timeout does
     * when it removes only polling callbacks before showing the confirm dialog.
     */
    private val pollingHandler = Handler(Looper.getMainLooper())
    /**
     * Carries the install-check timeout and its follow-up step; cleared by the checkResult
     * observer, by the timeout's default branch and by onDestroy.
     */
    private val timeOutHandler = Handler(Looper.getMainLooper())

    /**
     * Package name of the channel app, read from payStatus only once, at first access, so later
     * payStatus changes are not seen. NONE mode does no locking; every access in this class comes
     * from lifecycle callbacks, dialog listeners or main-looper handlers.
     */
    private val channelPackage by lazy(LazyThreadSafetyMode.NONE) {
        // With no parsable payStatus or no channelOrder.channelData, the lambda returns
        // UNION_PAY_PKG at once without touching JSON.
        val orderInfo = OpenChannelParams.parseJson(viewModel.payStatus.value ?: "")?.channelOrder?.channelData
            ?: return@lazy UNION_PAY_PKG
        try {
            // optString yields an empty string when payPackage is missing, which ifEmpty turns
            // into the default. Example: channel data {"payPackage":"a.b"} gives "a.b", while {}
            // gives "com.unionpay".
            JSONObject(orderInfo).optString("payPackage").ifEmpty { UNION_PAY_PKG }
        } catch (e: Exception) {
            // Channel data that is not a JSON object throws here; the error is logged and the
            // default package is used, so resolving never fails.
            PayLogUtil.logErrorWithTag(TAG, "channelPkg$e")
            UNION_PAY_PKG
        }
    }

    /**
     * Created on first access with the resolved channelPackage. onDestroy reads it for
     * unregisterInterceptor, so it is created there if the install flow never used it.
     */
    private val downloadCallBack by lazy(LazyThreadSafetyMode.NONE) {
        DownloadInfoCallBack(activityRef, viewModel, channelPackage, openChannelParams)
    }

    /**
     * Evaluated once and used as the condition in startUnionPay that chooses between offering the
     * install dialog and finishing with a toast.
     */
    private val needDownload by lazy(LazyThreadSafetyMode.NONE) {
        UnionPayObserverInnerType()
    }

    /**
     * Runs before onCreate, so the waiting dialog is bound to whatever activity the soft reference
     * holds when the observer is constructed.
     */
    init {
        waitingDialog = buildWaitingDialog(R.string.qmf_confirm_payment_result)
    }

    /**
     * addLayoutListener runs first; on fold devices it reads channelPackage, so the package is
     * resolved there before startUnionPay checks the installation.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        addLayoutListener()
        initLiveDataObservers(owner)
        startUnionPay()
    }

    /**
     * Both observers are bound to owner, so they stop with its lifecycle. A true sign result shows
     * the dialog that asks the user to open the pay app; false or null is ignored.
     */
    private fun initLiveDataObservers(owner: LifecycleOwner) {
        viewModel.signResult.observe(owner) { signResult ->
            if (signResult == true) {
                showOpenAppDialog()
            }
        }
        // Acts only while available is still true: it flips available to false and drops every
        // pending install timeout. A true check result that arrives after the timeout's default
        // branch has already set available to false changes nothing more.
        viewModel.checkResult.observe(owner) { isCheck ->
            if (isCheck == true) {
                PayLogUtil.logInfoWithTag(TAG, "checkTimeOutHandler# remove all")
                if (viewModel.available.value == true) {
                    viewModel.available.value = false
                    // Passing null removes both the outer timeout and any follow-up posted from
                    // it.
                    timeOutHandler.removeCallbacksAndMessages(null)
                }
            }
        }
    }

    private fun startUnionPay() {
        // The installation check uses the application context and the resolved channelPackage, not
        // the fixed default.
        if (!viewModel.isAppInstalled(AppContext.requiredContext, channelPackage)) {
            // Reached only when the app is missing. A failure state is reported and startPay is
            // called before the code decides between the install dialog and finishing.
            viewModel.reportPayState(openChannelParams, StatResultId.FAIL.value)
            viewModel.startPay(openChannelParams)
            // True shows the install dialog and returns, leaving the page open while the dialog is
            // up. False uploads routing-end error CODE_03_000_0002, shows a toast asking for the
            // latest version and finishes the page.
            if (needDownload) {
                showInstallDialog(channelPackage)
                return
            }
            // Report blocks throughout this class share one shape. Where safe calls are used,
            // bizExt fields default to empty strings when openChannelParams or bizExt is null;
            // outputResult is a JSON object with partnerCode and channelCode; and only bizNode,
            // bizResult, bizCode and bizErrorMsg vary between blocks.
            val mDradaRelReporter = DradaRelReporter
            val params: Map<String, String> = mDradaRelReporter.buildParams(
                order = openChannelParams?.bizExt?.partnerOrder ?: "",
                prePayToken = openChannelParams?.bizExt?.prePayToken ?: "",
                processToken = openChannelParams?.bizExt?.processToken ?: "",
                outputResult = GsonHolder.toJson(
                    mapOf(
                        "partnerCode" to (openChannelParams?.bizExt?.partnerCode
                            ?: ""),
                        "channelCode" to (openChannelParams?.channelCode ?: "")
                    )
                ),
                payType = mDradaRelReporter.buildChannelPath(openChannelParams),
                bizNode = BizNode.CHANNEL_ROUTING.value,
                payBizScene = mDradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                bizResult = BizResult.ERROR.value,
                bizCode = ChannelRoutingStatusCodes.CODE_03_000_0002.statusCode,
                bizErrorMsg = "union-app not installed"
            )
            // The same map is logged locally and then uploaded. Routing outcomes go through
            // uploadChannelRoutingEnd, the launch through uploadChannelPayStart, and query and
            // confirmation outcomes through uploadChannelPayEnd.
            PayLogUtil.logEvent(TAG, params)
            mDradaRelReporter.uploadChannelRoutingEnd(params)
            ToastUtil.showToast(R.string.unipay_download_latest_version_tips)
            finishPayPage()
            return
        }
        // The app is present, so the flow goes straight to parsing the ticket and launching.
        launchUnionPay()
    }

    /**
     * The activity must still be referenced and the order must carry channel data. Otherwise the
     * method returns silently, with no report and no finish, which leaves the page open.
     */
    private fun launchUnionPay() {
        val activity = activityRef.get() ?: return
        val orderInfo = openChannelParams?.channelOrder?.channelData ?: return
        try {
            val type = object : TypeToken<ChannelPayInfo?>() {}.type
            // The channel data is parsed as ChannelPayInfo; a nullable result is expected, and the
            // safe calls below treat a missing payInfo like a missing ticket.
            val payInfo: ChannelPayInfo? = GsonHolder.safeFromJson<ChannelPayInfo>(orderInfo, type)
            // Example: tn "" with relateSsn "s1" gives "s1"; tn "t1" gives "t1" whatever relateSsn
            // holds; both empty, or payInfo null, gives null and takes the failure branch below.
            val token =
                if (payInfo?.appPayRequest?.tn.isNullOrEmpty()) payInfo?.relateSsn else payInfo?.appPayRequest?.tn
            // Without a ticket, routing-end error CODE_03_000_0006 is uploaded and the page
            // finishes without calling the view model's launch.
            if (token.isNullOrEmpty()) {
                val mDradaRelReporter = DradaRelReporter
                val params: Map<String, String> = mDradaRelReporter.buildParams(
                    order = openChannelParams?.bizExt?.partnerOrder ?: "",
                    prePayToken = openChannelParams?.bizExt?.prePayToken ?: "",
                    processToken = openChannelParams?.bizExt?.processToken ?: "",
                    outputResult = GsonHolder.toJson(
                        mapOf(
                            "partnerCode" to (openChannelParams?.bizExt?.partnerCode
                                ?: ""),
                            "channelCode" to (openChannelParams?.channelCode ?: "")
                        )
                    ),
                    payType = mDradaRelReporter.buildChannelPath(openChannelParams),
                    bizNode = BizNode.CHANNEL_ROUTING.value,
                    payBizScene = mDradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                    bizResult = BizResult.ERROR.value,
                    bizCode = ChannelRoutingStatusCodes.CODE_03_000_0006.statusCode,
                    bizErrorMsg = "ticket is null or empty"
                )
                PayLogUtil.logEvent(TAG, params)
                mDradaRelReporter.uploadChannelRoutingEnd(params)
                PayLogUtil.logInfoWithTag(TAG, "ticket is null or empty")
                finishPayPage()
                return
            }
            // openChannelParams is non-null here because of the earlier early return, so its
            // bizExt fields are read without safe calls. A success event CODE_04_000_0000 on the
            // confirmation node is uploaded as pay start before the app is launched.
            val mDradaRelReporter = DradaRelReporter
            val params: Map<String, String> = mDradaRelReporter.buildParams(
                order = openChannelParams.bizExt.partnerOrder,
                prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                processToken = openChannelParams.bizExt.processToken,
                outputResult = GsonHolder.toJson(
                    mapOf(
                        "partnerCode" to openChannelParams.bizExt.partnerCode,
                        "channelCode" to openChannelParams.channelCode
                    )
                ),
                payType = mDradaRelReporter.buildChannelPath(openChannelParams),
                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                payBizScene = mDradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                bizResult = BizResult.SUCCESS.value,
                bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
                bizErrorMsg = ""
            )
            PayLogUtil.logEvent(TAG, params)
            mDradaRelReporter.uploadChannelPayStart(params)
            // Launched with the RELEASE environment value, using the activity resolved at the top
            // of this method.
            viewModel.launchUnionPay(
                activity, token,
                UnionPayEnv.RELEASE.value
            )
            // onResume needs this flag, together with loading, before it starts the result query
            // when the user returns.
            viewModel.payProcessing.value = true
            // The success state is reported only after the launch call and the flag update have
            // both completed without throwing.
            viewModel.reportPayState(openChannelParams, StatResultId.SUCCESS.value)
        } catch (e: Exception) {
            // Any exception thrown while parsing, reporting or launching lands here. A pay-end
            // error CODE_04_000_0001 on the confirmation node is uploaded, a failure state is
            // reported and the page finishes.
            val mDradaRelReporter = DradaRelReporter
            val params: Map<String, String> = mDradaRelReporter.buildParams(
                order = openChannelParams.bizExt.partnerOrder,
                prePayToken = openChannelParams.bizExt.prePayToken ?: "",
                processToken = openChannelParams.bizExt.processToken,
                outputResult = GsonHolder.toJson(
                    mapOf(
                        "partnerCode" to openChannelParams.bizExt.partnerCode,
                        "channelCode" to openChannelParams.channelCode
                    )
                ),
                payType = mDradaRelReporter.buildChannelPath(openChannelParams),
                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                payBizScene = mDradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                bizResult = BizResult.ERROR.value,
                bizCode = ChannelResultStatusCodes.CODE_04_000_0001.statusCode,
                bizErrorMsg = ""
            )
            PayLogUtil.logEvent(TAG, params)
            mDradaRelReporter.uploadChannelPayEnd(params)
            PayLogUtil.logErrorWithTag(TAG, "startUnionPay:$e")
            viewModel.reportPayState(openChannelParams, StatResultId.FAIL.value)
            finishPayPage()
        }
    }

    /**
     * Shared exit path: the current payStatus goes to startChannel with the second argument true,
     * then the activity finishes if it is still referenced. The open-app dialog's negative button
     * repeats these two calls inline.
     */
    private fun finishPayPage() {
        viewModel.startChannel(viewModel.payStatus.value, true)
        activityRef.get()?.finish()
        return
    }

    /**
     * The field is replaced before the liveness check, so refreshInstallDialog can find the
     * instance even when it was not shown.
     */
    private fun showInstallDialog(thirdPackageName: String) {
        installDialog = buildInstallDialog(thirdPackageName)
        if (activityRef.get() != null && !activityRef.get()!!.isFinishing) {
            installDialog?.show()
        }
    }

    /**
     * Active only when isFold is true: a FoldCloseLayoutListener built with the resolved package
     * is attached to the decor root view's tree observer and kept in layoutListener for removal in
     * onDestroy.
     */
    private fun addLayoutListener() {
        if (!viewModel.isFold()) {
            return
        }
        activityRef.get()?.let { activity ->
            val rootView = activity.window.decorView.rootView
            layoutListener = FoldCloseLayoutListener(activityRef, viewModel, channelPackage)
            rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }

    /**
     * Reuses the cached dialog when there is one. The cancel listener is set on every call, so
     * cancelling always finishes the page and reports CODE_03_000_0022; refreshOpenAppDialog
     * relies on this method to attach it to a rebuilt dialog.
     */
    private fun showOpenAppDialog() {
        if (openAppDialog == null) {
            openAppDialog = buildOpenAppDialog()
        }
        openAppDialog?.setOnCancelListener(buildOnCancelListener())
        activityRef.get()?.let { activity ->
            if (!activity.isFinishing) {
                openAppDialog?.show()
            }
        }
    }

    /**
     * Built once and reused, and shown only when not already showing, so repeated polling or
     * timeout paths do not stack copies. Nothing happens if the activity is gone.
     */
    private fun showPayConfirmDialog() {
        activityRef.get()?.let { activity ->
            var confirmDialog = payConfirmDialog
            if (payConfirmDialog == null) {
                confirmDialog = buildPayConfirmDialog()
            }
            payConfirmDialog = confirmDialog
            if (payConfirmDialog != null && !activity.isFinishing && !payConfirmDialog!!.isShowing) {
                // finishChannel runs just before each actual show, never while the dialog is
                // already up.
                viewModel.finishChannel(openChannelParams)
                payConfirmDialog!!.show()
            }
        }
    }

    private fun showSoftstoreDialog() {
        activityRef.get()?.let { activity ->
            val dialog = PayDialogs.showSimpleDialog(
                activity,
                AppContext.requiredContext.getString(R.string.leave_for_softstore_new),
                AppContext.requiredContext.getString(R.string.unipay_cancel),
                AppContext.requiredContext.getString(
                    R.string.leave_for
                ),
                DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            dialog.dismiss()
                            Oaps.newBuilder().setContext(activity).setScheme("oaps").setHost("mk")
                                .setPath("/home").setModule("10").setGoBack().build().request()
                            finishPayPage()

                            val mDradaRelReporter = DradaRelReporter
                            val params: Map<String, String> = mDradaRelReporter.buildParams(
                                order = openChannelParams?.bizExt?.partnerOrder ?: "",
                                prePayToken = openChannelParams?.bizExt?.prePayToken ?: "",
                                processToken = openChannelParams?.bizExt?.processToken ?: "",
                                outputResult = GsonHolder.toJson(
                                    mapOf(
                                        "partnerCode" to (openChannelParams?.bizExt?.partnerCode
                                            ?: ""),
                                        "channelCode" to (openChannelParams?.channelCode
                                            ?: "")
                                    )
                                ),
                                payType = mDradaRelReporter.buildChannelPath(openChannelParams),
                                bizNode = BizNode.CHANNEL_ROUTING.value,
                                payBizScene = mDradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                                bizResult = BizResult.WARN.value,
                                bizCode = ChannelRoutingStatusCodes.CODE_03_000_0020.statusCode,
                                bizErrorMsg = ""
                            )
                            PayLogUtil.logEvent(TAG, params)
                            mDradaRelReporter.uploadChannelRoutingEnd(params)
                        }

                        DialogInterface.BUTTON_NEGATIVE -> {
                            dialog.dismiss()
                            finishPayPage()

                            val mDradaRelReporter = DradaRelReporter
                            val params: Map<String, String> = mDradaRelReporter.buildParams(
                                order = openChannelParams?.bizExt?.partnerOrder ?: "",
                                prePayToken = openChannelParams?.bizExt?.prePayToken ?: "",
                                processToken = openChannelParams?.bizExt?.processToken ?: "",
                                outputResult = GsonHolder.toJson(
                                    mapOf(
                                        "partnerCode" to (openChannelParams?.bizExt?.partnerCode
                                            ?: ""),
                                        "channelCode" to (openChannelParams?.channelCode
                                            ?: "")
                                    )
                                ),
                                payType = mDradaRelReporter.buildChannelPath(openChannelParams),
                                bizNode = BizNode.CHANNEL_ROUTING.value,
                                payBizScene = mDradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                                bizResult = BizResult.ERROR.value,
                                bizCode = ChannelRoutingStatusCodes.CODE_03_000_0019.statusCode,
                                bizErrorMsg = ""
                            )
                            PayLogUtil.logEvent(TAG, params)
                            mDradaRelReporter.uploadChannelRoutingEnd(params)
                        }

                        else -> {

                        }
                    }
                }
            )
            if (!activity.isFinishing) {
                dialog.show()
            }
        }
    }

    /**
     * Same reuse pattern as the confirm dialog: built once and shown only when it is hidden and
     * the activity is not finishing.
     */
    private fun showErrorTipDialog() {
        activityRef.get()?.let { activity ->
            var dialog = errorTipDialog
            if (dialog == null) {
                dialog = buildErrorTipDialog()
            }
            errorTipDialog = dialog
            if (errorTipDialog != null && !activity.isFinishing && !errorTipDialog!!.isShowing) {
                errorTipDialog!!.show()
            }
        }
    }

    /**
     * Shows the cached progress dialog with the confirm-result tip when it is not already showing;
     * a null dialog or a cleared activity reference makes this a no-op.
     */
    private fun showWaitingDialog() {
        waitingDialog?.let { dialog ->
            if (!dialog.isShowing) {
                val string = R.string.qmf_confirm_payment_result
                activityRef.get()?.let { activity ->
                    if (!activity.isFinishing) {
                        dialog.show()
                    }
                    dialog.showProgressWithTips(activity.resources.getString(string))
                }
            }
        }
    }

    /**
     * Offers only a negative button, which dismisses the dialog, finishes the page and reports
     * routing error CODE_03_000_0004. A separate activity lifecycle observer dismisses the dialog
     * on destroy, and each rebuild by refreshErrorTipDialog registers one more such observer.
     */
    private fun buildErrorTipDialog(): AlertDialog? {
        activityRef.get()?.let { activity ->
            val dialog = PayDialogs.showConfirmDialog(
                activity = activity,
                isAcross = openChannelParams?.bizExt?.screenType == ScreenType.ACROSSSCREEN.type,
                message = AppContext.requiredContext.getString(R.string.unipay_download_fail),
                title = null,
                negativeText = AppContext.requiredContext.getString(
                    R.string.unipay_know
                ),
                listener = DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog.dismiss()
                        finishPayPage()

                        val mDradaRelReporter = DradaRelReporter
                        val params: Map<String, String> = mDradaRelReporter.buildParams(
                            order = openChannelParams?.bizExt?.partnerOrder ?: "",
                            prePayToken = openChannelParams?.bizExt?.prePayToken ?: "",
                            processToken = openChannelParams?.bizExt?.processToken ?: "",
                            outputResult = GsonHolder.toJson(
                                mapOf(
                                    "partnerCode" to (openChannelParams?.bizExt?.partnerCode
                                        ?: ""),
                                    "channelCode" to (openChannelParams?.channelCode
                                        ?: "")
                                )
                            ),
                            payType = mDradaRelReporter.buildChannelPath(openChannelParams),
                            bizNode = BizNode.CHANNEL_ROUTING.value,
                            payBizScene = mDradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                            bizResult = BizResult.ERROR.value,
                            bizCode = ChannelRoutingStatusCodes.CODE_03_000_0004.statusCode,
                            bizErrorMsg = ""
                        )
                        PayLogUtil.logEvent(TAG, params)
                        mDradaRelReporter.uploadChannelRoutingEnd(params)
                    }
                }
            )
            // The destroy observer can be attached only when the host is a ComponentActivity; any
            // other host gets the dialog without it.
            if (activity is ComponentActivity) {
                activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        dialog.dismiss()
                    }
                })
            }
            return dialog
        }
        // Reached only when the activity is gone, so callers must handle a null dialog.
        return null
    }

    /**
     * Returns null when the activity is gone. Cancelling finishes the page, and touches outside
     * are ignored so a stray tap cannot end the wait.
     */
    private fun buildWaitingDialog(message: Int): AlertDialog? {
        val dialog = activityRef.get()?.let { PayDialogs.createProgressDialog(it, it.getString(message)) }
        dialog?.setOnCancelListener(buildOnWaitingCancelListener())
        dialog?.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * The positive button starts the download through the view model with downloadCallBack and two
     * callbacks; the negative button reports a routing error and finishes. Like the error tip, the
     * dialog gets a destroy observer on a ComponentActivity host, and it returns null when the
     * activity is gone.
     */
    private fun buildInstallDialog(thirdPackageName: String): AlertDialog? {
        activityRef.get()?.let { activity ->
            val dialog = PayDialogs.showSimpleDialog(
                activity,
                AppContext.requiredContext.getString(R.string.unionpay_dialog_check_wallet),
                AppContext.requiredContext.getString(R.string.unipay_cancel),
                AppContext.requiredContext.getString(R.string.unipay_install),
                DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            downloadCallBack?.let { back ->
                                viewModel.confirmWindow.value = viewModel.isDisplayZero()
                                viewModel.startDownload(
                                    activity, thirdPackageName, back, {
                                        dismissErrorTipDialog()
                                        viewModel.startCheckInstallResult(thirdPackageName)
                                        if (!viewModel.available.value!!) {
                                            // When the timeout fires, one of three steps runs.
                                            // With another interval left, checkResult is set to
                                            // true after nextIntervalTime for the checkResult
                                            // observer to handle. Otherwise the confirm dialog is
                                            // shown if required, after polling callbacks are
                                            // cleared. Failing both, available is marked false and
                                            // this handler is cleared. Example: getTimeOut 5000
                                            // with nextIntervalTime 2000 sets checkResult about
                                            // 7000 ms after the callback.
                                            timeOutHandler.postDelayed({
                                                if (viewModel.hasNextInterval()) {
                                                    PayLogUtil.logInfoWithTag(
                                                        TAG,
                                                        "checkTimeOutHandler# hasNextPolling"
                                                    )
                                                    val dt = viewModel.nextIntervalTime()
                                                    timeOutHandler.postDelayed({
                                                        viewModel.checkResult.value = true
                                                    }, dt)
                                                } else if (viewModel.isConfirmWindowRequired()) {
                                                    PayLogUtil.logInfoWithTag(
                                                        TAG,
                                                        "checkTimeOutHandler# needShowConfirm"
                                                    )
                                                    // Pending re-queries are dropped so a polling step
                                                    // cannot run behind the confirm dialog.
                                                    pollingHandler.removeCallbacksAndMessages(null)
                                                    showPayConfirmDialog()
                                                } else {
                                                    PayLogUtil.logInfoWithTag(
                                                        TAG,
                                                        "checkTimeOutHandler# default"
                                                    )
                                                    // Marking available false makes a later true
                                                    // checkResult a no-op in its observer.
                                                    viewModel.available.value = false
                                                    timeOutHandler.removeCallbacksAndMessages(null)
                                                }
                                            }, viewModel.getTimeOut())
                                        }
                                    }, {
                                        // The download use case calls back with no error code.
                                        val errCode: Int? = null
                                        // Second callback: uploads a routing-end error whose
                                        // outputResult also carries the download start and end
                                        // times from downloadCallBack (empty when absent), reports
                                        // a failed cloud-pay download and shows the error tip
                                        // dialog.
                                        val mDradaRelReporter = DradaRelReporter
                                        val params: Map<String, String> = mDradaRelReporter.buildParams(
                                            order = openChannelParams?.bizExt?.partnerOrder ?: "",
                                            prePayToken = openChannelParams?.bizExt?.prePayToken ?: "",
                                            processToken = openChannelParams?.bizExt?.processToken ?: "",
                                            outputResult = GsonHolder.toJson(
                                                mapOf(
                                                    "partnerCode" to (openChannelParams?.bizExt?.partnerCode
                                                        ?: ""),
                                                    "channelCode" to (openChannelParams?.channelCode
                                                        ?: ""),
                                                    "duStartTime" to downloadCallBack?.getDuStartTime()
                                                        .orEmpty(),
                                                    "duEndTime" to downloadCallBack?.getDuEndTime()
                                                        .orEmpty(),
                                                )
                                            ),
                                            payType = mDradaRelReporter.buildChannelPath(
                                                openChannelParams
                                            ),
                                            bizNode = BizNode.CHANNEL_ROUTING.value,
                                            payBizScene = mDradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                                            bizResult = BizResult.ERROR.value,
                                            bizCode = when (errCode) {
                                                Oaps.Error.NETWORK_FAILED -> ChannelRoutingStatusCodes.CODE_03_000_1000.statusCode
                                                Oaps.Error.UNSAFE -> ChannelRoutingStatusCodes.CODE_03_000_1001.statusCode
                                                Oaps.Error.INVALID_PACKAGE -> ChannelRoutingStatusCodes.CODE_03_000_1002.statusCode
                                                Oaps.Error.IN_PROGRESS -> ChannelRoutingStatusCodes.CODE_03_000_1003.statusCode
                                                Oaps.Error.NOT_FOUND_RESOURCE
                                                -> ChannelRoutingStatusCodes.CODE_03_000_1004.statusCode

                                                Oaps.Error.OTHERS -> ChannelRoutingStatusCodes.CODE_03_000_1005.statusCode
                                                else -> ChannelRoutingStatusCodes.CODE_03_000_1006.statusCode
                                            },
                bizErrorMsg = ""
            )
                                        PayLogUtil.logEvent(TAG, params)
                                        mDradaRelReporter.uploadChannelRoutingEnd(params)
                                        // The failure is reported through downloadCallBack as well
                                        // as the reporter upload above, so both records exist for
                                        // one failure.
                                        downloadCallBack?.reportCloudPayDownload(
                                            openChannelParams,
                                            StatResultId.FAIL.value
                                        )
                                        showErrorTipDialog()
                                    })
                            }
                            // The install dialog is dismissed right after the download request,
                            // whichever callback runs later.
                            dialog.dismiss()
                        }

                        // Cancelling the install dialog reports CODE_03_000_0003 with the message
                        // "union install dialog cancel" before the dialog is dismissed and the
                        // page finishes.
                        DialogInterface.BUTTON_NEGATIVE -> {
                            val mDradaRelReporter = DradaRelReporter
                            val params: Map<String, String> = mDradaRelReporter.buildParams(
                                order = openChannelParams?.bizExt?.partnerOrder ?: "",
                                prePayToken = openChannelParams?.bizExt?.prePayToken ?: "",
                                processToken = openChannelParams?.bizExt?.processToken ?: "",
                                outputResult = GsonHolder.toJson(
                                    mapOf(
                                        "partnerCode" to (openChannelParams?.bizExt?.partnerCode
                                            ?: ""),
                                        "channelCode" to (openChannelParams?.channelCode
                                            ?: "")
                                    )
                                ),
                                payType = mDradaRelReporter.buildChannelPath(openChannelParams),
                                bizNode = BizNode.CHANNEL_ROUTING.value,
                                payBizScene = mDradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                                bizResult = BizResult.ERROR.value,
                                bizCode = ChannelRoutingStatusCodes.CODE_03_000_0003.statusCode,
                                bizErrorMsg = "union install dialog cancel"
                            )
                            PayLogUtil.logEvent(TAG, params)
                            mDradaRelReporter.uploadChannelRoutingEnd(params)
                            dialog.dismiss()
                            finishPayPage()
                        }
                    }
                }
            )
            if (activity is ComponentActivity) {
                activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) {
                        dialog.dismiss()
                    }
                })
            }
            return dialog
        }
        return null
    }

    /**
     * Asks whether payment went through. Any button first sets suppressConfirm and dismisses the
     * dialog. Negative records click "0", finishes and uploads a WARN pay-end CODE_04_000_0002;
     * positive records click "1" and, on a ComponentActivity host, shows the waiting dialog and
     * restarts the query with scene "1". Returns null when the activity is gone.
     */
    private fun buildPayConfirmDialog(): AlertDialog? {
        activityRef.get()?.let { activity ->
            return PayDialogs.showSimpleDialog(
                activity,
                AppContext.requiredContext.getString(
                    R.string.qmf_confirm_payment_done_or_not
                ),
                AppContext.requiredContext.getString(
                    R.string.pay_result_expand_fail
                ),
                AppContext.requiredContext.getString(
                    R.string.pay_result_expand_success
                ),
                DialogInterface.OnClickListener { dialog, which ->
                    viewModel.suppressConfirm = true
                    // Dismissing here clears payConfirmDialog, so the next showPayConfirmDialog
                    // builds a new dialog.
                    dismissPayConfirmDialog()
                    when (which) {
                        DialogInterface.BUTTON_NEGATIVE -> {
                            // The view model receives "0" for the failure button and "1" for the
                            // success button.
                            viewModel.reportButtonClick(openChannelParams, "0")
                            finishPayPage()

                            val mDradaRelReporter = DradaRelReporter
                            val params: Map<String, String> = mDradaRelReporter.buildParams(
                                order = openChannelParams?.bizExt?.partnerOrder ?: "",
                                prePayToken = openChannelParams?.bizExt?.prePayToken ?: "",
                                processToken = openChannelParams?.bizExt?.processToken ?: "",
                                outputResult = GsonHolder.toJson(
                                    mapOf(
                                        "partnerCode" to (openChannelParams?.bizExt?.partnerCode
                                            ?: ""),
                                        "channelCode" to (openChannelParams?.channelCode
                                            ?: "")
                                    )
                                ),
                                payType = mDradaRelReporter.buildChannelPath(openChannelParams),
                                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                                payBizScene = mDradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                                bizResult = BizResult.WARN.value,
                                bizCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
                                bizErrorMsg = "union re-query result Fail"
                            )
                            PayLogUtil.logEvent(TAG, params)
                            mDradaRelReporter.uploadChannelPayEnd(params)
                            return@OnClickListener
                        }

                        DialogInterface.BUTTON_POSITIVE -> {
                            viewModel.reportButtonClick(openChannelParams, "1")
                            (activity as? ComponentActivity)?.let {
                                showWaitingDialog()
                                // The host activity serves as the LifecycleOwner, so the new query
                                // observers are tied to it; a host that is not a ComponentActivity
                                // gets no query and no waiting dialog.
                                handlePayResult(it, "1")
                            }
                            return@OnClickListener
                        }
                    }
                    return@OnClickListener
                })
        }
        return null
    }

    /**
     * Returns null when the activity is gone. The positive button dismisses and calls
     * launchUnionPay again. The negative button dismisses, hands payStatus to startChannel with
     * true, finishes the activity and uploads CODE_03_000_0022, the same code the cancel listener
     * reports.
     */
    private fun buildOpenAppDialog(): AlertDialog? {
        return activityRef.get()?.let { activity ->
            PayDialogs.showSimpleDialog(
                activity,
                AppContext.requiredContext.getString(
                    R.string.unipay_open_union_pay_app_tips
                ),
                AppContext.requiredContext.getString(R.string.unipay_cancel),
                AppContext.requiredContext.getString(R.string.leave_for),
                DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            dismissOpenAppDialog()
                            // The ticket is parsed again from openChannelParams, so a retry uses
                            // the same order data as the first launch.
                            launchUnionPay()
                        }

                        DialogInterface.BUTTON_NEGATIVE -> {
                            dismissOpenAppDialog()
                            viewModel.startChannel(viewModel.payStatus.value, true)
                            activityRef.get()?.finish()

                            val mDradaRelReporter = DradaRelReporter
                            val params: Map<String, String> = mDradaRelReporter.buildParams(
                                order = openChannelParams?.bizExt?.partnerOrder ?: "",
                                prePayToken = openChannelParams?.bizExt?.prePayToken ?: "",
                                processToken = openChannelParams?.bizExt?.processToken ?: "",
                                outputResult = GsonHolder.toJson(
                                    mapOf(
                                        "partnerCode" to (openChannelParams?.bizExt?.partnerCode
                                            ?: ""),
                                        "channelCode" to (openChannelParams?.channelCode
                                            ?: "")
                                    )
                                ),
                                payType = mDradaRelReporter.buildChannelPath(openChannelParams),
                                bizNode = BizNode.CHANNEL_ROUTING.value,
                                payBizScene = mDradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                                bizResult = BizResult.ERROR.value,
                                bizCode = ChannelRoutingStatusCodes.CODE_03_000_0022.statusCode,
                                bizErrorMsg = ""
                            )
                            PayLogUtil.logEvent(TAG, params)
                            mDradaRelReporter.uploadChannelRoutingEnd(params)
                            return@OnClickListener
                        }
                    }
                })
        }
    }

    /**
     * Chooses one of three queries. A non-empty prePayToken in payStatus, parsed as OutcomesParam,
     * selects queryPrePayResult; otherwise isPayAvailable selects querySignResult, and failing
     * that queryPayResult. scene is passed on for reporting: "1" comes from onResume and the
     * confirm dialog, "2" from a polling retry.
     */
    private fun handlePayResult(owner: LifecycleOwner, scene: String) {
        viewModel.reportScene(openChannelParams, scene)
        // TextUtils.isEmpty treats null as empty, so a null payStatus or a null anywhere along the
        // parse chain falls through to the sign or pay query.
        if (!TextUtils.isEmpty(
                viewModel.payStatus.value?.let {
                    OutcomesParam.fromJson(it)
                }?.bizExt?.prePayToken
            )
        ) {
            queryPrePayResult(owner, scene)
            return
        }
        if (viewModel.isPayAvailable(openChannelParams)) {
            querySignResult(owner, scene)
        } else {
            queryPayResult(owner, scene)
        }
    }

    /**
     * Each call observes the LiveData returned for this query, timed from the call. SUCCESS
     * uploads pay-end CODE_04_000_0003, reports the elapsed duration and calls startPay. ERROR
     * reports the failed duration and passes control to handlePollingResult. Any other status is
     * ignored.
     */
    private fun queryPrePayResult(owner: LifecycleOwner, scene: String) {
        val startTime = System.currentTimeMillis()
        viewModel.queryPrePayResult(viewModel.payStatus.value)
            .observe(owner) { result ->
                when (result.status) {
                    com.oplus.pay.basic.Status.SUCCESS -> {
                        val mDradaRelReporter = DradaRelReporter
                        val params: Map<String, String> = mDradaRelReporter.buildParams(
                            order = openChannelParams?.bizExt?.partnerOrder ?: "",
                            prePayToken = openChannelParams?.bizExt?.prePayToken ?: "",
                            processToken = openChannelParams?.bizExt?.processToken ?: "",
                            outputResult = GsonHolder.toJson(
                                mapOf(
                                    "partnerCode" to (openChannelParams?.bizExt?.partnerCode
                                        ?: ""),
                                    "channelCode" to (openChannelParams?.channelCode
                                        ?: "")
                                )
                            ),
                            payType = mDradaRelReporter.buildChannelPath(openChannelParams),
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            payBizScene = mDradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                            bizResult = BizResult.SUCCESS.value,
                            bizCode = ChannelResultStatusCodes.CODE_04_000_0003.statusCode,
                            bizErrorMsg = ""
                        )
                        PayLogUtil.logEvent(TAG, params)
                        mDradaRelReporter.uploadChannelPayEnd(params)
                        PayLogUtil.logInfoWithTag(TAG, "queryPrePayResult#SUCCESS")
                        viewModel.reportDuration(
                            openChannelParams,
                            scene,
                            StatResultId.SUCCESS.value,
                            System.currentTimeMillis() - startTime
                        )
                        // On success the flow continues through startPay and does not finish the
                        // activity itself.
                        viewModel.startPay(openChannelParams)
                        return@observe
                    }

                    com.oplus.pay.basic.Status.ERROR -> {
                        PayLogUtil.logInfoWithTag(TAG, "queryPrePayResult#ERROR")
                        viewModel.reportDuration(
                            openChannelParams,
                            scene,
                            StatResultId.FAIL.value,
                            System.currentTimeMillis() - startTime
                        )
                        handlePollingResult(owner)
                    }

                    else -> {}
                }
            }
    }

    /**
     * Mirrors queryPrePayResult for the sign query; its success code is CODE_04_000_0005 and
     * success likewise leads to startPay.
     */
    private fun querySignResult(owner: LifecycleOwner, scene: String) {
        val startTime = System.currentTimeMillis()
        viewModel.querySignResult(viewModel.payStatus.value)
            .observe(owner) { result ->
                when (result.status) {
                    com.oplus.pay.basic.Status.SUCCESS -> {
                        val mDradaRelReporter = DradaRelReporter
                        val params: Map<String, String> = mDradaRelReporter.buildParams(
                            order = openChannelParams?.bizExt?.partnerOrder ?: "",
                            prePayToken = openChannelParams?.bizExt?.prePayToken ?: "",
                            processToken = openChannelParams?.bizExt?.processToken ?: "",
                            outputResult = GsonHolder.toJson(
                                mapOf(
                                    "partnerCode" to (openChannelParams?.bizExt?.partnerCode
                                        ?: ""),
                                    "channelCode" to (openChannelParams?.channelCode
                                        ?: "")
                                )
                            ),
                            payType = mDradaRelReporter.buildChannelPath(openChannelParams),
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            payBizScene = mDradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                            bizResult = BizResult.SUCCESS.value,
                            bizCode = ChannelResultStatusCodes.CODE_04_000_0005.statusCode,
                            bizErrorMsg = ""
                        )
                        PayLogUtil.logEvent(TAG, params)
                        mDradaRelReporter.uploadChannelPayEnd(params)
                        PayLogUtil.logInfoWithTag(TAG, "querySignResult#SUCCESS")
                        viewModel.reportDuration(
                            openChannelParams,
                            scene,
                            StatResultId.SUCCESS.value,
                            System.currentTimeMillis() - startTime
                        )
                        viewModel.startPay(openChannelParams)
                        return@observe
                    }

                    com.oplus.pay.basic.Status.ERROR -> {
                        PayLogUtil.logInfoWithTag(TAG, "querySignResult#ERROR")
                        viewModel.reportDuration(
                            openChannelParams,
                            scene,
                            StatResultId.FAIL.value,
                            System.currentTimeMillis() - startTime
                        )
                        // Retry, confirm or finish is decided in one place for all three queries.
                        handlePollingResult(owner)
                    }

                    else -> {}
                }
            }
    }

    /**
     * Mirrors the other two queries, except that success (CODE_04_000_0013) passes payStatus to
     * startChannel without the second argument and finishes the activity directly instead of
     * calling startPay. The duration is wall-clock time from this call to the result: a call at
     * 10000 ms with a result at 10450 ms reports 450.
     */
    private fun queryPayResult(owner: LifecycleOwner, scene: String) {
        val startTime = System.currentTimeMillis()
        viewModel.queryPayResult(viewModel.payStatus.value)
            .observe(owner) { result ->
                when (result.status) {
                    com.oplus.pay.basic.Status.SUCCESS -> {
                        val mDradaRelReporter = DradaRelReporter
                        val params: Map<String, String> = mDradaRelReporter.buildParams(
                            order = openChannelParams?.bizExt?.partnerOrder ?: "",
                            prePayToken = openChannelParams?.bizExt?.prePayToken ?: "",
                            processToken = openChannelParams?.bizExt?.processToken ?: "",
                            outputResult = GsonHolder.toJson(
                                mapOf(
                                    "partnerCode" to (openChannelParams?.bizExt?.partnerCode
                                        ?: ""),
                                    "channelCode" to (openChannelParams?.channelCode
                                        ?: "")
                                )
                            ),
                            payType = mDradaRelReporter.buildChannelPath(openChannelParams),
                            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                            payBizScene = mDradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                            bizResult = BizResult.SUCCESS.value,
                            bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                            bizErrorMsg = ""
                        )
                        PayLogUtil.logEvent(TAG, params)
                        mDradaRelReporter.uploadChannelPayEnd(params)
                        PayLogUtil.logInfoWithTag(TAG, "queryPayResult#SUCCESS")
                        viewModel.reportDuration(
                            openChannelParams,
                            scene,
                            StatResultId.SUCCESS.value,
                            System.currentTimeMillis() - startTime
                        )
                        viewModel.startChannel(viewModel.payStatus.value)
                        activityRef.get()?.finish()
                        return@observe
                    }

                    com.oplus.pay.basic.Status.ERROR -> {
                        PayLogUtil.logInfoWithTag(TAG, "queryPayResult#ERROR")
                        viewModel.reportDuration(
                            openChannelParams,
                            scene,
                            StatResultId.FAIL.value,
                            System.currentTimeMillis() - startTime
                        )
                        handlePollingResult(owner)
                        return@observe
                    }

                    else -> {}
                }
            }
    }

    /**
     * Retry policy after a failed query, driven by the view model. With another interval left,
     * handlePayResult runs again with scene "2" after nextIntervalTime on pollingHandler.
     * Otherwise the confirm dialog is shown if required. Failing both, after 1000 ms, the page
     * finishes and a WARN pay-end CODE_04_000_0002 is uploaded.
     */
    private fun handlePollingResult(owner: LifecycleOwner) {
        if (viewModel.hasNextInterval()) {
            PayLogUtil.logInfoWithTag(TAG, "hasNextPolling")
            // Posted on pollingHandler so the install timeout and onDestroy can cancel a pending
            // retry.
            pollingHandler.postDelayed({
                handlePayResult(owner, "2")
            }, viewModel.nextIntervalTime())
        } else if (viewModel.isConfirmWindowRequired()) {
            PayLogUtil.logInfoWithTag(TAG, "needShowConfirm")
            showPayConfirmDialog()
        } else {
            PayLogUtil.logInfoWithTag(TAG, "handlePollingResult default")
            // The delayed finish sits on pollingHandler, so onDestroy cancels both the finish and
            // its report if the activity goes away within that second.
            pollingHandler.postDelayed({
                finishPayPage()

                val mDradaRelReporter = DradaRelReporter
                val params: Map<String, String> = mDradaRelReporter.buildParams(
                    order = openChannelParams?.bizExt?.partnerOrder ?: "",
                    prePayToken = openChannelParams?.bizExt?.prePayToken ?: "",
                    processToken = openChannelParams?.bizExt?.processToken ?: "",
                    outputResult = GsonHolder.toJson(
                        mapOf(
                            "partnerCode" to (openChannelParams?.bizExt?.partnerCode
                                ?: ""),
                            "channelCode" to (openChannelParams?.channelCode ?: "")
                        )
                    ),
                    payType = mDradaRelReporter.buildChannelPath(openChannelParams),
                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                    payBizScene = mDradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                    bizResult = BizResult.WARN.value,
                    bizCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
                    bizErrorMsg = "union query result Fail"
                )
                PayLogUtil.logEvent(TAG, params)
                mDradaRelReporter.uploadChannelPayEnd(params)
            }, 1000)
        }
    }

    /**
     * Attached to the open-app dialog by showOpenAppDialog; cancelling it finishes the page and
     * reports CODE_03_000_0022 with the message "union goPay dialog cancel".
     */
    private fun buildOnCancelListener(): DialogInterface.OnCancelListener {
        return DialogInterface.OnCancelListener {
            finishPayPage()

            val mDradaRelReporter = DradaRelReporter
            val params: Map<String, String> = mDradaRelReporter.buildParams(
                order = openChannelParams?.bizExt?.partnerOrder ?: "",
                prePayToken = openChannelParams?.bizExt?.prePayToken ?: "",
                processToken = openChannelParams?.bizExt?.processToken ?: "",
                outputResult = GsonHolder.toJson(
                    mapOf(
                        "partnerCode" to (openChannelParams?.bizExt?.partnerCode
                            ?: ""),
                        "channelCode" to (openChannelParams?.channelCode ?: "")
                    )
                ),
                payType = mDradaRelReporter.buildChannelPath(openChannelParams),
                bizNode = BizNode.CHANNEL_ROUTING.value,
                payBizScene = mDradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                bizResult = BizResult.ERROR.value,
                bizCode = ChannelRoutingStatusCodes.CODE_03_000_0022.statusCode,
                bizErrorMsg = "union goPay dialog cancel"
            )
            PayLogUtil.logEvent(TAG, params)
            mDradaRelReporter.uploadChannelRoutingEnd(params)
        }
    }

    /**
     * Cancelling the waiting dialog only finishes the page; any pending polling callbacks stay
     * queued until onDestroy clears them.
     */
    private fun buildOnWaitingCancelListener(): DialogInterface.OnCancelListener {
        return DialogInterface.OnCancelListener { finishPayPage() }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    /**
     * The result query runs only when both loading and payProcessing are true. onPause sets
     * loading and launchUnionPay sets payProcessing, so the query starts on the first resume after
     * a pause that followed a launch. Both flags are reset first, so later resumes do not query
     * again.
     */
    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        if (viewModel.loading.value == true && viewModel.payProcessing.value == true) {
            viewModel.loading.value = false
            viewModel.payProcessing.value = false
            showWaitingDialog()
            handlePayResult(owner, "1")
        }
    }

    /**
     * Records that the page was paused; onResume reads this together with payProcessing.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        viewModel.loading.value = true
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    /**
     * Clears both handlers so no delayed retry, finish or install timeout runs against a destroyed
     * page, unregisters downloadCallBack from the view model and detaches the fold layout
     * listener. Only the waiting and error tip dialogs are dismissed here.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        dismissWaitingDialog()
        dismissErrorTipDialog()
        // Passing null removes every pending runnable and message on each handler.
        pollingHandler.removeCallbacksAndMessages(null)
        timeOutHandler.removeCallbacksAndMessages(null)
        // The lazy downloadCallBack is created here if nothing accessed it earlier.
        viewModel.unregisterInterceptor(downloadCallBack)
        activityRef.get()?.let { activity ->
            layoutListener?.let { listener ->
                activity.window.decorView.rootView.viewTreeObserver.removeOnGlobalLayoutListener(
                    listener
                )
            }
        }
    }

    /**
     * Dismisses only while the activity is alive and the dialog is showing; the field is kept so
     * showErrorTipDialog can reuse the instance.
     */
    private fun dismissErrorTipDialog() {
        errorTipDialog?.let { dialog ->
            if (activityRef.get() != null && !activityRef.get()!!.isFinishing && dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Returns early when the dialog is absent or hidden, leaving the field untouched. The finally
     * block clears the field even if dismiss throws, so the next show builds a new dialog.
     */
    private fun dismissPayConfirmDialog() {
        if (payConfirmDialog == null || !payConfirmDialog!!.isShowing) {
            return
        }
        try {
            payConfirmDialog?.dismiss()
        } finally {
            payConfirmDialog = null
        }
    }

    /**
     * Hides the dialog but keeps the instance for reuse by showWaitingDialog.
     */
    private fun dismissWaitingDialog() {
        waitingDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Clears the field whether or not a dialog existed, so showOpenAppDialog builds a new one next
     * time.
     */
    private fun dismissOpenAppDialog() {
        openAppDialog?.dismiss()
        openAppDialog = null
    }

    //重置支付窗口
    fun refreshDialogs() {
        // Refreshes downloadCallBack, then rebuilds each dialog that is currently showing; hidden
        // dialogs are left alone. Order matters: the waiting dialog is refreshed before the
        // confirm dialog, and refreshPayConfirmDialog dismisses the waiting dialog before showing
        // the new confirm dialog, so when both were up only the confirm dialog remains.
        val downLoadBack = downloadCallBack
        downLoadBack?.refresh()
        refreshWaitingDialog()
        refreshPayConfirmDialog()
        refreshOpenAppDialog()
        refreshInstallDialog()
        refreshErrorTipDialog()
    }

    /**
     * A showing dialog is replaced: the old one is dismissed, a new one is built from the current
     * activity and shown if the activity is alive. Dismissing does not run the button listener, so
     * the page stays open.
     */
    private fun refreshErrorTipDialog() {
        errorTipDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
                errorTipDialog = buildErrorTipDialog()
                if (activityRef.get() != null && !activityRef.get()!!.isFinishing) {
                    errorTipDialog?.show()
                }
            }
        }
    }

    /**
     * The rebuilt confirm dialog is shown directly, so finishChannel is not called again as it
     * would be through showPayConfirmDialog.
     */
    private fun refreshPayConfirmDialog() {
        payConfirmDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
                payConfirmDialog = buildPayConfirmDialog()
                if (activityRef.get() != null && !activityRef.get()!!.isFinishing) {
                    dismissWaitingDialog()
                    payConfirmDialog?.show()
                }
            }
        }
    }


    /**
     * dismissOpenAppDialog clears the field, so the following null check builds a new dialog;
     * showOpenAppDialog then attaches the cancel listener and shows it.
     */
    private fun refreshOpenAppDialog() {
        if (openAppDialog != null && openAppDialog!!.isShowing) {
            dismissOpenAppDialog()
            if (openAppDialog == null) {
                openAppDialog = buildOpenAppDialog()
            }
            showOpenAppDialog()
        }

    }

    /**
     * Rebuilt with channelPackage, which is also the name startUnionPay passed to
     * showInstallDialog.
     */
    private fun refreshInstallDialog() {
        installDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
                installDialog = buildInstallDialog(channelPackage)
                if (activityRef.get() != null && !activityRef.get()!!.isFinishing) {
                    installDialog?.show()
                }
            }
        }
    }

    /**
     * The replacement gets the same confirm-result tip, cancel listener and outside-touch setting
     * through buildWaitingDialog.
     */
    private fun refreshWaitingDialog() {
        waitingDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
                waitingDialog = buildWaitingDialog(R.string.qmf_confirm_payment_result)
                activityRef.get()?.let {
                    if (!it.isFinishing) {
                        waitingDialog?.let {
                            val tip = it.context.resources.getString(R.string.qmf_confirm_payment_result)
                            it.show()
                            it.showProgressWithTips(tip)
                        }
                    }
                }
            }
        }
    }

    /**
     * UNION_PAY_PKG is the default for channelPackage when payStatus names no package.
     */
    companion object {
        private const val TAG = "UnionPayObserver"
        private const val UNION_PAY_PKG = "com.unionpay"
    }

}

/*
 * Runs one payment-channel step: it checks the wallet app's status, then either offers to install
 * or update an app through the OAPS DownloadApi, or queries secure-element pay info through
 * UPPayAssistEx and starts that payment. onCreate reads the JSON params extra, sets the window
 * mode and branches on WalletHelper.checkWalletStatus. Its default branch goes through
 * reportIntentResult to requestSeInfo, whose SePayInfoCallback either starts the pay or sends each
 * error code to a dialog. Most dialog buttons, interceptor outcomes and callback errors end in
 * finishWithClearStatus, which sends a local clear-status broadcast and then finishes. The flags
 * isUnionPay, isInstalling and isRetryable are shared by the dialogs and the download interceptor,
 * so isUnionPay has to be set before showInstallDialog can lead to startDownload.
 */
package com.oplus.pay.channel.cn.op.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.WindowManager
import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cdo.oaps.api.Oaps
import com.cdo.oaps.api.download.DownloadApi
import com.cdo.oaps.api.download.DownloadConfig
import com.cdo.oaps.api.download.DownloadInfo
import com.cdo.oaps.api.download.DownloadParams
import com.cdo.oaps.api.download.DownloadStatus
import com.cdo.oaps.api.download.IDownloadIntercepter
import com.coui.appcompat.progressbar.COUIHorizontalProgressBar
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Status
import com.oplus.pay.basic.util.ui.StatusBarUtil
import com.oplus.pay.basic.util.ui.ToastUtil
import com.oplus.pay.basic.util.ui.WindowInsetsUtil
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.StatResultId
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelResultStatusCodes
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import com.oplus.pay.subscription.AssetsHelper
import com.oplus.pay.ui.BaseActivity
import com.platform.usercenter.trace.rumtime.AutoTrace
import com.unionpay.UPPayAssistEx
import com.unionpay.UPQuerySEPayInfoCallback
import app.dialog2.PayDialogs
import app.widget.LoadingDialogHelper
import app.concurrency.ThreadUtils
import app.appinfo.AppInfo
import pay.channel.provider.DigestConstants
import pay.channel.provider.DradaRelReporter
import pay.channel.provider.WalletHelper
import com.coui.appcompat.dialog.COUIAlertDialogBuilder as AlertDialogBuilder
import json.GsonHolder
import ui.util.showProgressWithTips
import app.log.logEvent
import app.analytics.ChannelEventParams
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

class OPlusPayActivity : BaseActivity() {
    /**
     * Built only once, by showProgressDialog, and only on the path where isUnionPay is true.
     * updateProgressDialog later retitles it and moves its bar, and onDestroy dismisses it.
     */
    private var progressDialog: AlertDialog? = null

    /**
     * Spinner dialog used for the wallet download path, where isUnionPay is false. It is created
     * on first use and reused after that, and it is hidden on INSTALLED or FAILED.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * Set by startDownload. It stays null if the download was never started or if init returned
     * null. cancelDownload, the back-key retry and onDestroy all use it through safe calls.
     */
    private var downloadApi: DownloadApi? = null

    /**
     * Kept after the first start so that the progress dialog's back key can restart the same
     * download after a failure.
     */
    private var downloadParams: DownloadParams? = null

    /**
     * Raw JSON from the launch intent. It is parsed again wherever it is needed instead of being
     * cached, and it is null when the extra is absent.
     */
    private var openChannelParamsJson: String? = null

    /**
     * True only when the parsed screenType equals ScreenType.ACROSSSCREEN.type. It also decides
     * the layout passed to showKnowDialog.
     */
    private var isAcrossScreen = false

    /**
     * Set to true once a download reaches FINISHED and reset on STARTED. On FAILED it chooses
     * install-failure wording over download-failure wording.
     */
    private var isInstalling = false

    /**
     * Chooses the progress or loading dialog, the package that cancelDownload cancels, and the
     * outcome on INSTALLED and FAILED. The wallet branches set it to false, and error code "04"
     * sets it to true.
     */
    private var isUnionPay = false

    /**
     * True after a FAILED status and false again on STARTED. While it is true, the progress
     * dialog's back key restarts the download instead of finishing.
     */
    private var isRetryable = false

    /**
     * Cached so that showWalletDialog shows the same dialog again instead of building a second
     * one.
     */
    private var walletDialog: AlertDialog? = null

    /**
     * readOpenChannelParams has to run before the parse below, because the parse reads the field
     * it fills.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readOpenChannelParams()

        // The parse result is nullable. When the extra is missing or cannot be parsed, every trace
        // block below is skipped, but the dialogs and toasts still run.
        val parsedChannelParams = openChannelParamsJson?.let { paramJson ->
            OpenChannelParams.parseJson(paramJson)
        }

        // When there are no params, the safe calls give null, the comparison gives false, and the
        // normal status-bar style is used.
        isAcrossScreen = parsedChannelParams?.bizExt?.screenType == ScreenType.ACROSSSCREEN.type
        setFullScreen(isAcrossScreen)

        // -3: wallet needs an update, -2: wallet not available, -1: wallet not installed
        when (WalletHelper.checkWalletStatus(this)) {
            -3 -> {
                // Records a failed open-channel event and a routing-end trace with
                // CODE_03_000_0002, then offers to update the wallet package.
                parsedChannelParams?.run {
                    reportTrace(this, StatResultId.FAIL.value)
                    val traceMap = DradaRelReporter.buildTraceMap(
                        processToken = bizExt.processToken,
                        order = bizExt.partnerOrder.orEmpty(),
                        prePayToken = bizExt.prePayToken.orEmpty(),
                        bizNode = BizNode.CHANNEL_ROUTING.value,
                        payBizScene = DradaRelReporter.getPayBizSceneByOrderType(bizExt.contractType),
                        bizResult = BizResult.ERROR.value,
                        bizCode = ChannelRoutingStatusCodes.CODE_03_000_0002.statusCode,
                        outputResult = GsonHolder
                            .toJson(mapOf<String, String?>(
                                "partnerCode" to bizExt.partnerCode,
                                "channelCode" to channelCode,
                                "transType" to channelExtras.transType.orEmpty())),
                        payType = DradaRelReporter.getRoutePathByParams(this),
                    )
                    PayLogUtil.logEvent("OPlusPayActivity", traceMap)
                    DradaRelReporter.uploadRoutingEnd(traceMap)
                }
                // Cleared before the dialog so that startDownload uses the spinner and the
                // interceptor shows the wallet dialog once installation finishes.
                isUnionPay = false
                showInstallDialog(
                    com.oplus.pay.R.string.dialog_check_wallet_update,
                    com.oplus.pay.R.string.update,
                    com.oplus.pay.R.string.dialog_update_wallet,
                    WalletHelper.resolveWalletPackage(AppContext.getAppContext())
                )
            }

            -2 -> {
                // Same trace as the update branch but with CODE_03_000_0012. This branch offers no
                // download.
                parsedChannelParams?.run {
                    reportTrace(this, StatResultId.FAIL.value)
                    val traceMap = DradaRelReporter.buildTraceMap(
                        processToken = bizExt.processToken,
                        order = bizExt.partnerOrder.orEmpty(),
                        prePayToken = bizExt.prePayToken.orEmpty(),
                        bizNode = BizNode.CHANNEL_ROUTING.value,
                        payBizScene = DradaRelReporter.getPayBizSceneByOrderType(bizExt.contractType),
                        bizResult = BizResult.ERROR.value,
                        bizCode = ChannelRoutingStatusCodes.CODE_03_000_0012.statusCode,
                        outputResult = GsonHolder
                            .toJson(mapOf<String, String?>(
                                "partnerCode" to bizExt.partnerCode,
                                "channelCode" to channelCode,
                                "transType" to channelExtras.transType.orEmpty())),
                        payType = DradaRelReporter.getRoutePathByParams(this),
                    )
                    PayLogUtil.logEvent("OPlusPayActivity", traceMap)
                    DradaRelReporter.uploadRoutingEnd(traceMap)
                }
                // Shows a toast and ends the step with clear code "01".
                showWalletUnavailableToast()
                finishWithClearStatus("01")
            }

            -1 -> {
                // Same trace as the update branch but with CODE_03_000_0001, followed by an
                // install offer for the wallet package.
                parsedChannelParams?.run {
                    reportTrace(this, StatResultId.FAIL.value)
                    val traceMap = DradaRelReporter.buildTraceMap(
                        processToken = bizExt.processToken,
                        order = bizExt.partnerOrder.orEmpty(),
                        prePayToken = bizExt.prePayToken.orEmpty(),
                        bizNode = BizNode.CHANNEL_ROUTING.value,
                        payBizScene = DradaRelReporter.getPayBizSceneByOrderType(bizExt.contractType),
                        bizResult = BizResult.ERROR.value,
                        bizCode = ChannelRoutingStatusCodes.CODE_03_000_0001.statusCode,
                        outputResult = GsonHolder
                            .toJson(mapOf<String, String?>(
                                "partnerCode" to bizExt.partnerCode,
                                "channelCode" to channelCode,
                                "transType" to channelExtras.transType.orEmpty())),
                        payType = DradaRelReporter.getRoutePathByParams(this),
                    )
                    PayLogUtil.logEvent("OPlusPayActivity", traceMap)
                    DradaRelReporter.uploadRoutingEnd(traceMap)
                }
                isUnionPay = false
                showInstallDialog(
                    com.oplus.pay.R.string.dialog_check_wallet,
                    com.oplus.pay.R.string.unipay_install,
                    com.oplus.pay.R.string.dialog_install_wallet,
                    WalletHelper.resolveWalletPackage(AppContext.getAppContext())
                )
            }

            else -> {
                // Any other status moves on to the secure-element query.
                reportIntentResult()
            }
        }
    }

    /**
     * Keeps the screen orientation locked while this activity is shown.
     */
    override fun canChangeOrientation(): Boolean {
        return false
    }

    /**
     * Reads the same extra key that start's bundle and reportIntentResult use. The result is null
     * when the key is missing.
     */
    private fun readOpenChannelParams() {
        openChannelParamsJson = intent.getStringExtra(EXTRA_OPEN_CHANNEL_PARAMS)
    }

    /**
     * Reads the params extra directly from the intent again. If the extra parses, it starts the SE
     * query first and then reports a successful open-channel event. If the parse returns null,
     * nothing happens. observeLogin also calls this method, so each successful login check runs a
     * fresh query.
     */
    private fun reportIntentResult() {
        if (intent != null) {
            val params = intent.extras?.getString(EXTRA_OPEN_CHANNEL_PARAMS)
            if (params != null) {
                OpenChannelParams.parseJson(params)?.run {
                    requestSeInfo(this.channelOrder.channelData, this)
                    reportTrace(this, StatResultId.SUCCESS.value)
                }
            } else {
                // The extra is missing, so a pay-end error trace with CODE_04_000_0001 is
                // uploaded. Every field falls back to an empty string through orEmpty when the
                // JSON field is null or cannot be parsed.
                PayLogUtil.logError("OPlusPayActivity intent or extras is null")
                val openChannelParams = openChannelParamsJson?.let {
                    OpenChannelParams.parseJson(it)
                }
                val traceMap = DradaRelReporter.buildTraceMap(
                    processToken = openChannelParams?.bizExt?.processToken.orEmpty(),
                    order = openChannelParams?.bizExt?.partnerOrder.orEmpty(),
                    prePayToken = openChannelParams?.bizExt?.prePayToken.orEmpty(),
                    bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                    payBizScene = DradaRelReporter.getPayBizSceneByOrderType(openChannelParams?.bizExt?.contractType),
                    bizResult = BizResult.ERROR.value,
                    bizCode = ChannelResultStatusCodes.CODE_04_000_0001.statusCode,
                    outputResult = GsonHolder
                        .toJson(mapOf<String, String?>(
                            "partnerCode" to openChannelParams?.bizExt?.partnerCode.orEmpty(),
                            "channelCode" to openChannelParams?.channelCode.orEmpty(),
                            "transMode" to openChannelParams?.channelExtras?.transMode.orEmpty())),
                    payType = DradaRelReporter.getRoutePathByParams(openChannelParams),
                )
                PayLogUtil.logEvent("OPlusPayActivity", traceMap)
                DradaRelReporter.uploadPayEnd(traceMap)
            }
        }
    }

    /**
     * Uploads a pay-start trace with SUCCESS and CODE_04_000_0000, then asks UPPayAssistEx for SE
     * pay info. The retry in the timeout dialog calls this method again, so each retry uploads
     * another pay-start trace.
     */
    private fun requestSeInfo(orderInfo: String, openChannelParams: OpenChannelParams) {
        val processToken = openChannelParams.bizExt.processToken
        val partnerOrderID = openChannelParams.bizExt.partnerOrder
        // prePayToken is nullable and becomes an empty string; partnerOrder is passed as it
        // stands.
        val preTransID = openChannelParams.bizExt.prePayToken.orEmpty()
        val traceMap = DradaRelReporter.buildTraceMap(
            order = partnerOrderID,
            prePayToken = preTransID,
            processToken = processToken,
            bizNode = BizNode.CHANNEL_CONFIRMATION.value,
            payBizScene = DradaRelReporter.getPayBizSceneByOrderType(openChannelParams.bizExt.contractType),
            bizResult = BizResult.SUCCESS.value,
            bizCode = ChannelResultStatusCodes.CODE_04_000_0000.statusCode,
            outputResult = GsonHolder
                .toJson(mapOf<String, String?>(
                    "partnerCode" to openChannelParams.bizExt.partnerCode,
                    "channelCode" to openChannelParams.channelCode,
                    "transType" to openChannelParams.channelExtras.transType.orEmpty())),
            payType = DradaRelReporter.getRoutePathByParams(openChannelParams),
        )
        PayLogUtil.logEvent("OPlusPayActivity", traceMap)
        DradaRelReporter.uploadPayStart(traceMap)
        // The callback holds the activity only through a WeakReference, and it returns early once
        // the activity has been collected or destroyed.
        UPPayAssistEx.getSEPayInfo(this,
            SePayInfoCallback(
                WeakReference(this),
                orderInfo,
                openChannelParams
            )
        )
    }

    /**
     * Builds the open-channel start event mostly from bizExtra fields, but takes partnerCode from
     * bizExt. The seventh argument is an empty string, and result is the StatResultId value passed
     * in.
     */
    private fun reportTrace(openChannelParams: OpenChannelParams, result: String) {
        AutoTrace.get().upload(
            ChannelEventParams.buildOpenChannelStartEvent(
                openChannelParams.bizExtra.countryCode,
                openChannelParams.bizExtra.source,
                openChannelParams.bizExtra.partnerOrder,
                openChannelParams.bizExtra.processToken,
                openChannelParams.bizExt.partnerCode,
                openChannelParams.paymentCode,
                "",
                result
            )
        )
    }

    /**
     * Adds a lifecycle-bound observer on the assets detail. SUCCESS runs reportIntentResult again,
     * ERROR finishes without the clear-status broadcast, and any other status is ignored.
     */
    private fun observeLogin() {
        AssetsHelper.getAssetsDetail(this).observe(this) { result ->
            if (result.status === Status.SUCCESS) {
                reportIntentResult()
            }

            if (result.status === Status.ERROR) {
                finish()
            }
        }
    }

    /**
     * Covers only the loading and wallet dialogs. onDestroy closes the progress dialog separately
     * through dismissProgressDialog.
     */
    private fun dismissDialogs() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }

        walletDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Finishes right away. Any delay comes from the caller, as in openWalletBankPage's
     * postDelayed.
     */
    private fun finishDelayed() {
        finish()
    }

    /**
     * When data is null it returns before finish, so the activity stays open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val intent = data ?: return
        val payResult = intent.getExtras()?.getString("pay_result")
        PayLogUtil.logInfoWithTag(
            TAG,
            "pay_result $payResult"
        )
        // Every value other than "cancel", in any letter case and including null, sends the
        // broadcast. For example, "CANCEL" sends nothing, while a missing pay_result gives equals
        // false and so does send it.
        if (!"cancel".equals(payResult, ignoreCase = true)) {
            sendPayResultBroadcast()
        }
        finish()
    }

    /**
     * Sends a local broadcast with the action "action_oplus_pay" and the original params JSON,
     * which may be null, under the same extra key.
     */
    private fun sendPayResultBroadcast() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent()
                .setAction("action_oplus_pay")
                .putExtras(
                    Bundle().apply {
                        putString(EXTRA_OPEN_CHANNEL_PARAMS, openChannelParamsJson)
                    }
                )
        )
    }

    /**
     * The dialog is not cancelable, so
     * only a button press closes it.
     */
    private fun showInstallDialog(
        messageResId: Int,
        positiveResId: Int,
        loadingTipsResId: Int,
        packageName: String
    ) {
        // The message is formatted with WalletHelper.resolvePackageName(). The positive button
        // downloads packageName using loadingTipsResId as the tip, and the negative button ends
        // with "04". show() is skipped while the activity is finishing.
        PayDialogs.showSimpleDialog(
            this,
            message = getString(messageResId, WalletHelper.resolvePackageName()),
            negativeText = getString(com.oplus.pay.R.string.unipay_cancel),
            positiveText = getString(positiveResId),
            listener = DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        dialog.dismiss()
                        startDownload(loadingTipsResId, packageName)
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialog.dismiss()
                        finishWithClearStatus("04")
                    }
                }
            }).apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            if (!isFinishing) {
                show()
            }
        }
    }

    /**
     * The OAPS key and secret come from the manifest metadata entries "CodeOAPS" and "SecretOAPS".
     * The config allows at most 3 downloads and deletes the APK automatically.
     */
    private fun startDownload(loadingTipsResId: Int, packageName: String) {
        val config = DownloadConfig()
        config.setKey(AppInfo.getMetaDataValue(AppContext.getAppContext(), "CodeOAPS"))
            .setSecret(AppInfo.getMetaDataValue(AppContext.getAppContext(), "SecretOAPS"))
            .setMaxCount(3)
            .setIsolatedDownload(false)
            .setAutoDelApk(true)
        // When init returns null, the apply block is skipped, downloadApi stays null and no dialog
        // is shown.
        downloadApi = DownloadApi.getInstance().init(this, config)?.apply {
            setDebuggable(false)
            // If the download service is not supported, a store-redirect dialog is offered instead
            // of the download.
            if (support()) {
                // The UnionPay path shows a percentage progress dialog, while the wallet path
                // shows only a spinner.
                if (isUnionPay) {
                    showProgressDialog(getString(loadingTipsResId))
                } else {
                    showLoadingDialog(loadingTipsResId)
                }
                // Registered before start so that the first status changes reach the interceptor.
                // onDestroy unregisters it under the same support() check.
                register(downloadInterceptor)
                // Stored in the field so that the back-key retry can start the same request again.
                downloadParams = DownloadParams.newBuilder()
                    .setPkgName(packageName)
                    .setModule("toolkit_zl")
                    .setCpd("2/1/1")
                    .setReserve(false)
                    .setChannel(DigestConstants.digestValue)
                    .setTraceId("trace_id_zl")
                    .addParam("zl_ext", "zl_ext_value")
                    .build()
                start(downloadParams)
            } else {
                showSoftStoreDialog()
            }
        }
    }

    /**
     * A builder exists only on the first call, so builder?.onDialogShown runs only the first time
     * the dialog appears. The back-key listener is set again on every call, dismisses the dialog
     * and ends with "04". The tip text is applied only when the dialog was hidden.
     */
    private fun showLoadingDialog(tips: Int) {
        var builder: AlertDialogBuilder? = null
        if (loadingDialog == null) {
            builder = AlertDialogBuilder(this, com.oplus.pay.R.style.COUIAlertDialog_Rotating).apply {
                loadingDialog = create()
            }
        }
        loadingDialog?.apply {
            setCanceledOnTouchOutside(false)
            setOnKeyListener { dialog, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    finishWithClearStatus("04")
                    true
                } else false
            }
            if (!isShowing && !isFinishing) {
                show()
                builder?.onDialogShown()
                showProgressWithTips(getString(tips))
            }
        }
    }

    /**
     * Both buttons end the step with "04". The positive button first sends an Oaps request for the
     * store home page, with go-back enabled, before finishing.
     */
    private fun showSoftStoreDialog() {
        PayDialogs.showSimpleDialog(this,
            message = getString(com.oplus.pay.R.string.leave_for_softstore_new),
            negativeText = getString(com.oplus.pay.R.string.unipay_cancel),
            positiveText = getString(com.oplus.pay.R.string.leave_for),
            listener = { dialog, witch ->
                when (witch) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        dialog.dismiss()
                        Oaps.newBuilder()
                            .setContext(this)
                            .setScheme("oaps")
                            .setHost("mk")
                            .setPath("/home")
                            .setModule("10")
                            .setGoBack()
                            .build()
                            .request()
                        finishWithClearStatus("04")
                    }

                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialog.dismiss()
                        finishWithClearStatus("04")
                    }
                }
            }).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            if (!isFinishing) {
                show()
            }
        }
    }

    /**
     * Cancels the same package that was downloaded: the UnionPay constant when isUnionPay is true,
     * otherwise the resolved wallet package. It does nothing when downloadApi is null.
     */
    private fun cancelDownload() {
        val pkgName = if (isUnionPay) UNIONPAY_PACKAGE_NAME else {
            WalletHelper.resolveWalletPackage(
                AppContext.getAppContext()
            )
        }
        downloadApi?.cancel(pkgName)
    }

    /**
     * The code becomes the broadcast's reason suffix; for example, "04" gives "channel_error_04".
     * finish runs even when the broadcast could not be sent.
     */
    private fun finishWithClearStatus(code: String) {
        PayLogUtil.logInfoWithTag(TAG, "notifyFinishWithClearStatus: errorCode=$code")
        sendClearStatusBroadcast(code)
        finish()
    }

    /**
     * Sends the broadcast only when the JSON parses. It carries payReqId and processToken so that
     * the receiver can clear that order's query status. Any exception is logged and not rethrown.
     */
    private fun sendClearStatusBroadcast(code: String) {
        try {
            val openChannelParams = openChannelParamsJson?.let {
                OpenChannelParams.parseJson(it)
            }
            if (openChannelParams != null) {
                val statusIntent = Intent("com.oplus.pay.trade.ACTION_CLEAR_PAYMENT_STATUS")
                statusIntent.putExtra("pay_order", openChannelParams.payReqId)
                statusIntent.putExtra("process_token", openChannelParams.bizExt.processToken)
                statusIntent.putExtra("reason", "channel_error_$code")
                LocalBroadcastManager.getInstance(this).sendBroadcast(statusIntent)
                PayLogUtil.logInfoWithTag(
                    TAG, "clearQueryStatus: Successfully sent clear payment status broadcast for code=$code"
                )
            } else {
                PayLogUtil.logWarnWithTag(
                    TAG, "clearQueryStatus: openChannelParams is null, cannot send broadcast"
                )
            }
        } catch (e: Exception) {
            PayLogUtil.logErrorWithTag(
                TAG, "clearQueryStatus: Failed to send clear payment status broadcast: ${e.message}"
            )
        }
    }

    /**
     * Closes every cached dialog so that none stays attached to a destroyed window. The
     * interceptor is unregistered only when downloadApi exists and reports support().
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissDialogs()
        dismissProgressDialog()
        downloadApi?.takeIf { it.support() }?.unRegister(downloadInterceptor)
    }

    /**
     * Opens the wallet bank deep link with ACTION_VIEW and no transition animation, then finishes
     * after 100 ms on the main looper. No clear-status broadcast is sent on this path.
     */
    private fun openWalletBankPage() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(DIRECTPAGEURL)))
        overridePendingTransition(0, 0)
        Handler(Looper.getMainLooper()).postDelayed({ finishDelayed() }, 100L)
    }

    private fun showWalletUnavailableToast() {
        ToastUtil.showToast(getString(com.oplus.pay.R.string.wallet_is_not_available))
    }

    /**
     * Shows the cached dialog again if it exists; otherwise it builds one and stores it. Both
     * buttons end with "01", and the positive button then also opens the wallet home using this
     * activity.
     */
    private fun showWalletDialog() {
        walletDialog?.let {
            if (!isFinishing && !it.isShowing) {
                it.show()
            }
        } ?: run {
            walletDialog = PayDialogs.showSimpleDialog(this,
                message = getString(com.oplus.pay.R.string.dialog_goto_wallet, WalletHelper.resolvePackageName()),
                negativeText = getString(com.oplus.pay.R.string.unipay_cancel),
                positiveText = getString(com.oplus.pay.R.string.leave_for),
                listener = { dialog, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            dialog.dismiss()
                            finishWithClearStatus("01")
                            WalletHelper.openWalletHome(this)
                        }
                        DialogInterface.BUTTON_NEGATIVE -> {
                            dialog.dismiss()
                            finishWithClearStatus("01")
                        }
                    }
                }).apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                if (!isFinishing && !isShowing) {
                    show()
                }
            }
        }
    }

    /**
     * Built only when progressDialog is null, so a later call does not change the title. The
     * cancel button always cancels the download and finishes with "04".
     */
    private fun showProgressDialog(tips: String?) {
        if (progressDialog == null) {
            val builder = AlertDialogBuilder(this, com.oplus.pay.R.style.COUIAlertDialog_Progress)
            progressDialog = builder.create().apply {
                setButton(DialogInterface.BUTTON_NEGATIVE, AppContext.getAppContext().getString(com.oplus.pay.R.string.unipay_cancel),
                    { _, _ ->
                        cancelDownload()
                        finishWithClearStatus("04")
                })
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                // Back cancels the current download first. After a failure it restarts with the
                // stored downloadParams, and it finishes with "04" when that safe call yields
                // null.
                setOnKeyListener { dialog, keyCode, _ ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        cancelDownload()
                        if (isRetryable) {
                            downloadApi?.start(downloadParams) ?: run {
                                finishWithClearStatus("04")
                            }
                        } else {
                            finishWithClearStatus("04")
                        }
                        true
                    } else false
                }
                setTitle(tips)
                if (!isShowing && !isFinishing) {
                    show()
                }
            }
        }
    }

    /**
     * Posted to the main thread through ThreadUtils, so the interceptor can call it from any
     * thread. It does nothing when progressDialog is null, which is always the case on the wallet
     * path.
     */
    private fun updateProgressDialog(tips: String, percent: Int, retry: String?) {
        ThreadUtils.runOnMainThread {
            progressDialog?.apply {
                // An empty tips string keeps the current title. This is how the final FAILED
                // update changes only the bar.
                if (!TextUtils.isEmpty(tips)) setTitle(tips)
                if (!isShowing && !isFinishing) show()
                // A percent of -1 leaves the bar untouched. Any other value, for example 42, sets
                // progress to 42 and the maximum to 100.
                if (percent != -1) {
                    findViewById<COUIHorizontalProgressBar>(com.oplus.pay.R.id.progress)?.apply {
                        progress = percent
                        max = 100
                    }
                }
            }
        }
    }

    /**
     * Full screen is used only for across-screen layouts under gesture navigation. Every other
     * case gets the normal status-bar style.
     */
    private fun setFullScreen(isAcrossScreen: Boolean) {
        if (isAcrossScreen && WindowInsetsUtil.isFullScreenGesture(this)) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            WindowInsetsUtil.adaptSystemBars(this)
        } else {
            StatusBarUtil.applyStatusBarStyle(this)
        }
    }

    /**
     * The retry button calls requestSeInfo with the same order info and params, which runs a new
     * query and uploads another trace. The cancel button ends with "10".
     */
    private fun showCheckTimeoutDialog(orderInfo: String, openChannelParams: OpenChannelParams) {
        PayDialogs.showSimpleDialog(this,
            message = getString(com.oplus.pay.R.string.unipay_check_timeout),
            negativeText = getString(com.oplus.pay.R.string.unipay_cancel),
            positiveText = getString(com.oplus.pay.R.string.unipay_retry),
            listener = { dialog, witch ->
                when (witch) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        dialog.dismiss()
                        requestSeInfo(orderInfo, openChannelParams)
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialog.dismiss()
                        finishWithClearStatus("10")
                    }
                }
            }).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            if (!isFinishing) {
                show()
            }
        }
    }

    /**
     * The message is the text passed in, which onError takes from the JSON errorMsg. The only
     * button is a negative one that ends with "01".
     */
    private fun showKnowDialog(orderInfo: String) {
        PayDialogs.showConfirmDialog(this, isAcrossScreen, title = null,
            message = orderInfo,
            negativeText = getString(com.oplus.pay.R.string.unipay_know),
            listener = { dialogInterface, which ->
                when (which) {
                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialogInterface.dismiss()
                        finishWithClearStatus("01")
                    }
                }
            }).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            if (!isFinishing) {
                show()
            }
        }
    }

    /**
     * Not cancelable. The listener dismisses before either branch runs.
     */
    private fun showAddBankCardDialog() {
        PayDialogs.showSimpleDialog(this,
            message = getString(com.oplus.pay.R.string.dialog_goto_add_bank_card),
            negativeText = getString(com.oplus.pay.R.string.unipay_cancel),
            positiveText = getString(com.oplus.pay.R.string.unipay_go_add),
            listener = { dialog, which ->
                dialog.dismiss()
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // Leaves through the deep link with a delayed finish instead of the
                        // clear-status path used by the negative button's "02".
                        openWalletBankPage()
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                        finishWithClearStatus("02")
                    }
                }
            }
        ).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            if (!isFinishing) {
                show()
            }
        }
    }

    /**
     * Safe when the dialog was never built or is already hidden.
     */
    private fun dismissProgressDialog() {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
    }

    private fun dismissLoadingDialog() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    /**
     * A nested class and not an inner one, so it holds the activity only through activityRef. It
     * also keeps orderInfo and the params for the timeout-retry dialog.
     */
    class SePayInfoCallback(
        private val activityRef: WeakReference<OPlusPayActivity>,
        private val orderInfo: String,
        private val openChannelParams: OpenChannelParams
    ) : UPQuerySEPayInfoCallback {
        /**
         * Returns quietly once the activity is gone. Otherwise it closes the shared loading
         * indicator, uploads a pay-end SUCCESS trace with CODE_04_000_0013, and starts the SE pay
         * with orderInfo and the reported seType.
         */
        override fun onResult(sName: String, seType: String, resultCode: Int, seInfo: Bundle) {
            val activity = activityRef.get()
            if (activity == null || activity.isDestroyed) return
            LoadingDialogHelper.dismissLoading()
            PayLogUtil.logErrorWithTag(TAG,"调起银联支付控件，SName=$sName, seType=$seType")
            // The trace fields come from the activity's JSON, parsed again, and not from the held
            // params. When that parse fails, each field is an empty string.
            val params = OpenChannelParams.parseJson(activity.openChannelParamsJson.orEmpty())
            val traceMap = DradaRelReporter.buildTraceMap(
                processToken = params?.bizExt?.processToken.orEmpty(),
                order = params?.bizExt?.partnerOrder.orEmpty(),
                prePayToken = params?.bizExt?.prePayToken.orEmpty(),
                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                payBizScene = DradaRelReporter.getPayBizSceneByOrderType(params?.bizExt?.contractType),
                bizResult = BizResult.SUCCESS.value,
                bizCode = ChannelResultStatusCodes.CODE_04_000_0013.statusCode,
                outputResult = GsonHolder
                    .toJson(mapOf<String, String?>(
                        "partnerCode" to params?.bizExt?.partnerCode.orEmpty(),
                        "channelCode" to params?.channelCode.orEmpty(),
                        "transMode" to params?.channelExtras?.transMode.orEmpty())),
                payType = DradaRelReporter.getRoutePathByParams(params),
            )
            PayLogUtil.logEvent("OPlusPayActivity", traceMap)
            DradaRelReporter.uploadPayEnd(traceMap)
            UPPayAssistEx.startSEPay(activity, null, null, orderInfo, "00", seType)
        }

        override fun onError(sName: String, seType: String, errorCode: String, errorDesc: String?) {
            val activity = activityRef.get()
            // Also returns when errorDesc is null or empty, before closing the loading indicator
            // or tracing anything.
            if (activity == null || activity.isDestroyed || errorDesc.isNullOrEmpty()) return

            LoadingDialogHelper.dismissLoading()
            PayLogUtil.logErrorWithTag(TAG,"手机Pay状态检查，errorCode=$errorCode, errorDesc=$errorDesc")

            val params = OpenChannelParams.parseJson(activity.openChannelParamsJson.orEmpty())
            // Every error is traced as WARN with CODE_04_000_0002, and bizErrorMsg joins the two
            // parts. For example, "01" and "x" give "01--x".
            val traceMap = DradaRelReporter.buildTraceMap(
                processToken = params?.bizExt?.processToken.orEmpty(),
                order = params?.bizExt?.partnerOrder.orEmpty(),
                prePayToken = params?.bizExt?.prePayToken.orEmpty(),
                bizNode = BizNode.CHANNEL_CONFIRMATION.value,
                payBizScene = DradaRelReporter.getPayBizSceneByOrderType(params?.bizExt?.contractType),
                bizResult = BizResult.WARN.value,
                bizCode = ChannelResultStatusCodes.CODE_04_000_0002.statusCode,
                outputResult = GsonHolder
                    .toJson(mapOf<String, String?>(
                        "partnerCode" to params?.bizExt?.partnerCode.orEmpty(),
                        "channelCode" to params?.channelCode.orEmpty(),
                        "transMode" to params?.channelExtras?.transMode.orEmpty())),
                payType = DradaRelReporter.getRoutePathByParams(params),
                bizErrorMsg = "$errorCode--$errorDesc"
            )
            PayLogUtil.logEvent("OPlusPayActivity", traceMap)
            DradaRelReporter.uploadPayEnd(traceMap)
            // For "01", an errorDesc of exactly "10" shows the timeout dialog, and any other value
            // is classified below. "02" asks the user to add a card, "10" shows the timeout
            // dialog, "04" offers the UnionPay install, and any other code shows errorDesc as a
            // toast and ends with "01".
            when (errorCode) {
                "01" -> {
                    if ("10" == errorDesc) {
                        activity.showCheckTimeoutDialog(orderInfo, openChannelParams)
                    } else {
                        try {
                            if (TextUtils.isEmpty(errorDesc)) {
                                activity.finishWithClearStatus("01")
                            } else if (errorDesc.contains("vendor service connection failed")) {
                                activity.showWalletDialog()
                            } else {
                                // errorDesc must be a JSON object that holds both realErrorCode
                                // and errorMsg. A missing key or malformed text throws
                                // JSONException, which is caught below and ends with "01". For
                                // example, {"realErrorCode":"22113","errorMsg":"m"} shows a dialog
                                // with the text m.
                                JSONObject(errorDesc).run {
                                    val realErrorCode = getString("realErrorCode")
                                    val errorMsg = getString("errorMsg")

                                    // "22117" waits on observeLogin, which repeats the whole query
                                    // when it succeeds. realErrorCode "0" shows the wallet dialog
                                    // only for that exact errorMsg literal and otherwise finishes.
                                    // "10003" shows the wallet dialog, and every other code shows
                                    // a not-supported toast and ends with "01".
                                    when (realErrorCode) {
                                        "22113" -> activity.showKnowDialog(errorMsg)

                                        "22117" -> activity.observeLogin()

                                        else -> {
                                            if (TextUtils.equals(realErrorCode, "0")) {
                                                if (TextUtils.equals(errorMsg, "无网络连接")) {
                                                    activity.showWalletDialog()
                                                } else {
                                                    activity.finishWithClearStatus("01")
                                                }
                                            } else if ("10003" == realErrorCode) {
                                                activity.showWalletDialog()
                                            } else {
                                                ToastUtil.showToast(
                                                    activity.getString(
                                                        com.oplus.pay.R.string.channel_not_support_choose_other
                                                    )
                                                )
                                                activity.finishWithClearStatus("01")
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            activity.finishWithClearStatus("01")
                        }
                        return
                    }
                }

                "02" -> {
                    activity.showAddBankCardDialog()
                }

                "10" -> {
                    activity.showCheckTimeoutDialog(orderInfo, openChannelParams)
                }

                "04" -> {
                    // Set before the dialog so that startDownload picks the progress dialog and
                    // the interceptor takes the UnionPay branches.
                    activity.isUnionPay = true
                    activity.showInstallDialog(
                        com.oplus.pay.R.string.dialog_install_unionpay,
                        com.oplus.pay.R.string.unipay_install,
                        com.oplus.pay.R.string.dialog_download_unionpay,
                        UNIONPAY_PACKAGE_NAME
                    )
                }

                else -> {
                    ToastUtil.showErrorToast(errorDesc)
                    activity.finishWithClearStatus("01")
                }
            }
        }
    }

    /**
     * Created when the activity is constructed, and shared by startDownload's register and
     * onDestroy's unregister. It maps each DownloadStatus to dialog updates and flag changes.
     */
    private val downloadInterceptor = object : IDownloadIntercepter() {
        override fun onChange(downloadInfo: DownloadInfo) {
            PayLogUtil.logInfoWithTag(TAG, "downloadInfo:$downloadInfo")
            if (downloadInfo.status == DownloadStatus.STARTED.index()) {
                // A new STARTED status clears any earlier failure, so back stops meaning retry.
                // toInt drops the fraction, so 37.6 percent gives a title that ends in "(37%)".
                isRetryable = false
                isInstalling = false
                val percent = downloadInfo.percent.toInt()
                updateProgressDialog(getString(com.oplus.pay.R.string.dialog_download_unionpay) + "(" + percent + "%)", percent, getString(com.oplus.pay.R.string.unipay_cancel))
            } else if (downloadInfo.status == DownloadStatus.FINISHED.index()) {
                PayLogUtil.logError("下载成功")
                // From here on, a FAILED status is reported with install wording instead of
                // download wording.
                isInstalling = true
                updateProgressDialog(getString(com.oplus.pay.R.string.unipay_download_successful), 100, getString(com.oplus.pay.R.string.unipay_cancel))
            } else if (downloadInfo.status == DownloadStatus.INSTALLING.index()) {
                PayLogUtil.logError("开始安装")
                updateProgressDialog(getString(com.oplus.pay.R.string.unipay_installing), 100, getString(com.oplus.pay.R.string.unipay_cancel))

            } else if (downloadInfo.status == DownloadStatus.INSTALLED.index()) {
                PayLogUtil.logError("安装成功")
                // The UnionPay path closes its progress and ends with "04". The wallet path closes
                // its spinner and offers to open the wallet.
                if (isUnionPay) {
                    dismissProgressDialog()
                    finishWithClearStatus("04")
                } else {
                    dismissLoadingDialog()
                    showWalletDialog()
                }
            } else if (downloadInfo.status == DownloadStatus.FAILED.index()) {
                PayLogUtil.logError("安装失败==" + downloadInfo.errorCode)
                // The wallet spinner is closed at once. The UnionPay progress dialog stays open so
                // that it can show the error and the retry.
                if (!isUnionPay) {
                    dismissLoadingDialog()
                }
                val errorCode = downloadInfo.errorCode
                val percent = downloadInfo.percent.toInt()
                // -10002 takes the network-error strings and -10003 takes the no-space strings,
                // using install or download wording according to isInstalling. Any other code
                // takes the generic failure strings.
                if (-10002 == errorCode) {
                    PayLogUtil.logError("无网络")
                    updateProgressDialog(getString(com.oplus.pay.R.string.unipay_network_error), -1, "")
                    ToastUtil.showToastRes(com.oplus.pay.R.string.unipay_network_error)
                } else if (-10003 == errorCode) {
                    PayLogUtil.logError("空间不足")
                    if (isInstalling) {
                        updateProgressDialog(getString(com.oplus.pay.R.string.unipay_install_no_space), -1, "")
                    } else {
                        updateProgressDialog(getString(com.oplus.pay.R.string.unipay_download_no_space), -1, "")
                    }
                    ToastUtil.showToastRes(com.oplus.pay.R.string.unipay_install_no_space)
                } else {
                    PayLogUtil.logError("异常失败")
                    if (isInstalling) {
                        updateProgressDialog(getString(com.oplus.pay.R.string.unipay_install_fail), -1, "")
                    } else {
                        updateProgressDialog(getString(com.oplus.pay.R.string.unipay_download_fail), -1, "")
                    }
                    ToastUtil.showToastRes(com.oplus.pay.R.string.unipay_install_fail)
                }
                // Arms the back-key retry in showProgressDialog. The empty title that follows
                // keeps the error title and sets the bar back to the last percent.
                isRetryable = true
                updateProgressDialog("", percent, getString(com.oplus.pay.R.string.unipay_retry))
                // On the wallet path, any failure ends the step with "04" instead of waiting for a
                // retry.
                if (!isUnionPay) {
                    finishWithClearStatus("04")
                }
            }
        }
    }

    companion object {

        private const val TAG = "OPlusPayActivity"

        /**
         * The same key is used by start's bundle, by both read sites and by both outgoing
         * broadcasts.
         */
        private const val EXTRA_OPEN_CHANNEL_PARAMS = "extra_open_channel_params"

        /**
         * The package downloaded and cancelled when isUnionPay is true.
         */
        private const val UNIONPAY_PACKAGE_NAME: String = "com.unionpay.tsmservice"

        /**
         * Deep link opened by openWalletBankPage after the user chooses to add a bank card.
         */
        private const val DIRECTPAGEURL = "wallet://fintech/bank/opencheck?stage=2"

        /**
         * Copies every extra from the bundle, which should include EXTRA_OPEN_CHANNEL_PARAMS.
         * FLAG_ACTIVITY_NEW_TASK is added for a non-Activity context, which the platform requires
         * when an activity is started from outside an activity.
         */
        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, OPlusPayActivity::class.java)
            intent.putExtras(bundle)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}

/*
 * Intercepts download-state callbacks for the package named by installPkgName and mirrors them in
 * a progress dialog, switching to a tip dialog on failure. onChange moves each callback onto the
 * main executor and passes it to onDownloadStatus. That method updates the flags (installing,
 * installStarted, percent, errorCode and the two timestamps) that later choose the dialog text.
 * Dismissing the progress dialog or confirming the tip dialog leads to cancelDownload, which
 * cancels the download, restarts the channel through the view model and finishes the activity.
 * refresh rebuilds any dialog that is showing from those stored flags. Dialogs are only shown
 * while the activity is present and not finishing.
 */
package com.oplus.pay.channel.cn.unipay.usecase

import android.app.Activity
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.cdo.oaps.api.download.DownloadInfo
import com.cdo.oaps.api.download.DownloadStatus
import com.cdo.oaps.api.download.IDownloadIntercepter
import com.coui.appcompat.progressbar.COUIHorizontalProgressBar
import com.oplus.pay.R
import com.oplus.pay.basic.AppRuntime
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.biz.ScreenType
import com.oplus.pay.channel.cn.unipay.viewmodel.UnionPayViewModel
import com.oplus.pay.channel.model.request.OpenChannelParams
import com.oplus.pay.monitor.api.model.BizNode
import com.oplus.pay.monitor.api.model.BizResult
import com.oplus.pay.monitor.api.model.ChannelRoutingStatusCodes
import app.dialog2.PayDialogs
import app.log.logEvent
import app.concurrency.AppExecutors
import pay.trace6.DradaRelReporter
import json.GsonHolder
import java.lang.ref.SoftReference
import java.util.LinkedHashMap
import java.util.Locale

/**
 * The activity is held through a SoftReference, so every use goes through get() and tolerates
 * null; viewModel supplies the download API and receives result and report calls.
 */
class DownloadInfoCallBack(
    private val activityRef: SoftReference<Activity>,
    private val viewModel: UnionPayViewModel,
    private val installPkgName: String,
    private val openChannelParams: OpenChannelParams?
) : IDownloadIntercepter() {
    /**
     * Built once in init and replaced only by refreshProgressDialog; null when the activity was
     * already gone at construction time.
     */
    private var progressDialog: AlertDialog? = null
    /**
     * Created lazily by showTipDialog and then reused, with only its message replaced on later
     * failures.
     */
    private var errorTipDialog: AlertDialog? = null
    /**
     * Becomes true once the download reports FINISHED, and STARTED resets it; it selects install
     * wording over download wording in failure messages.
     */
    private var installing = false
    /**
     * Last whole-number progress from a STARTED callback, reused when the dialog is rebuilt.
     */
    private var percent = 0
    /**
     * Failure code recorded by showErrorDialog so that showErrorTips can rebuild the same message
     * later.
     */
    private var errorCode = 0
    /**
     * Set by INSTALLING and cleared by STARTED; refreshProgressDialog checks it before installing
     * to pick the installing title.
     */
    private var installStarted = false
    /**
     * Epoch milliseconds as a string. It is set on the first STARTED callback only, so repeated
     * progress updates keep the original start.
     */
    private var duStartTime: String? = null
    private var duEndTime: String? = null

    init {
        // The dialog is created here but not shown; updateProgressDialog shows it on the first
        // status change.
        progressDialog = buildProgressDialog()
    }

    @Suppress("DEPRECATION")
    private fun buildProgressDialog(): AlertDialog? {
        var dialog: AlertDialog? = null
        activityRef.get()?.let {
            // The cancel listener and the negative button run the same steps: cancel, then report
            // a CHANNEL_ROUTING error with CODE_03_000_0021 and empty bizErrorMsg.
            dialog = PayDialogs.createProgressDialog(it).apply {
                setCanceledOnTouchOutside(false)
                setOnCancelListener { di ->
                    cancelDownload()
                    val params = DradaRelReporter.buildParams(
                        processToken= openChannelParams?.bizExt?.processToken ?: "",
                        order=openChannelParams?.bizExt?.partnerOrder?:"",
                        prePayToken=openChannelParams?.bizExt?.prePayToken?:"",
                        bizNode = BizNode.CHANNEL_ROUTING.value,
                        payBizScene = DradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                        bizResult = BizResult.ERROR.value,
                        bizCode = ChannelRoutingStatusCodes.CODE_03_000_0021.statusCode,
                        payType = DradaRelReporter.buildChannelPath(openChannelParams),
                        outputResult= GsonHolder.toJson(LinkedHashMap<String, String>().apply {
                            // LinkedHashMap keeps insertion order, so partnerCode is always
                            // serialized before channelCode.
                            put("partnerCode", openChannelParams?.bizExt?.partnerCode?:"")
                            put("channelCode", openChannelParams?.channelCode?:"")
                        }),
                        bizErrorMsg = "",
                    )
                    // Each event is logged locally and then uploaded as the end of channel
                    // routing.
                    PayLogUtil.logEvent(TAG, params)
                    DradaRelReporter.uploadChannelRoutingEnd(params)
                }
                // With setCancelable(false), back presses do not cancel the dialog, so the
                // negative button is the usual way out.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    AppRuntime.getAppContext().getString(R.string.unipay_cancel)
                ) { di, _ ->
                    cancelDownload()
                    val params = DradaRelReporter.buildParams(
                        processToken= openChannelParams?.bizExt?.processToken ?: "",
                        order=openChannelParams?.bizExt?.partnerOrder?:"",
                        prePayToken=openChannelParams?.bizExt?.prePayToken?:"",
                        bizNode = BizNode.CHANNEL_ROUTING.value,
                        payBizScene = DradaRelReporter.toBizScene(openChannelParams?.bizExt?.contractType),
                        bizResult = BizResult.ERROR.value,
                        bizCode = ChannelRoutingStatusCodes.CODE_03_000_0021.statusCode,
                        payType = DradaRelReporter.buildChannelPath(openChannelParams),
                        outputResult = GsonHolder.toJson(LinkedHashMap<String, String>().apply {
                            put("partnerCode", openChannelParams?.bizExt?.partnerCode?:"")
                            put("channelCode", openChannelParams?.channelCode?:"")
                        }),
                        bizErrorMsg = "",
                    )
                    PayLogUtil.logEvent(TAG, params)
                    DradaRelReporter.uploadChannelRoutingEnd(params)
                }

                (it as? ComponentActivity)?.lifecycle?.addObserver(object  : DefaultLifecycleObserver { // 获取到Activity就addObserver
                    // This dismisses whatever the progressDialog field holds at destroy time,
                    // which may be a dialog rebuilt after this observer was added.
                    override fun onDestroy(owner: LifecycleOwner) {
                        super.onDestroy(owner)
                        progressDialog?.dismiss()
                    }
                })
            }

        }
        // Returns null when the activity reference has already been cleared.
        return dialog
    }

    /**
     * Uses the same code-to-message mapping as showErrorDialog; refresh uses it because the
     * original DownloadInfo is no longer available. For example, -10003 gives the install no-space
     * text if installing is true, otherwise the download no-space text.
     */
    private fun getErrorMessage(errorCode: Int): String {
        return when (errorCode) {
            -10002 -> AppRuntime.getAppContext().getString(R.string.unipay_network_error)
            -10003 -> if (installing) AppRuntime.getAppContext().getString(R.string.unipay_install_no_space) else AppRuntime.getAppContext().getString(
                R.string.unipay_download_no_space
            )
            else -> if (installing) AppRuntime.getAppContext().getString(R.string.unipay_install_fail) else AppRuntime.getAppContext().getString(
                R.string.unipay_download_fail
            )
        }
    }

    private fun onDownloadStatus(downloadInfo: DownloadInfo?) {
        // A null downloadInfo or a status outside these five leaves the UI unchanged.
        when (downloadInfo?.status) {
            DownloadStatus.STARTED.index() -> {
                installing = false
                installStarted = false
                if (duStartTime == null) duStartTime = System.currentTimeMillis().toString()
                // Converted with toInt; the result is kept in percent so a rebuilt dialog shows
                // the same value.
                percent = downloadInfo.percent.toInt()
                // RTL locales put the percent sign first. For example, 42 renders as "(%42)" in
                // RTL and "(42%)" otherwise.
                val suffix = if (isRtlLayout()) {
                    "(%$percent)"
                } else {
                    "(" + percent + "%)"
                }

                updateProgressDialog(
                        AppRuntime.getAppContext().getString(R.string.unionpay_dialog_install_unionpay) +
                                suffix, percent)

            }
            DownloadStatus.FINISHED.index() -> {
                PayLogUtil.logErrorWithTag(TAG, "下载成功")
                // From here on, failures are worded as install failures and the bar stays at 100.
                installing = true
                duEndTime = System.currentTimeMillis().toString()
                updateProgressDialog(
                    AppRuntime.getAppContext().getString(
                        R.string.unipay_download_successful
                    ), 100
                )
            }
            DownloadStatus.INSTALLING.index() -> {
                PayLogUtil.logErrorWithTag(TAG, "开始安装")
                installStarted = true
                updateProgressDialog(AppRuntime.getAppContext().getString(R.string.unipay_installing), 100)
            }
            DownloadStatus.INSTALLED.index() -> {
                PayLogUtil.logErrorWithTag(TAG, "安装成功")
                // The success report comes before the dialog is dismissed, and signResult is set
                // last.
                viewModel.reportMessage(openChannelParams, "INSTALLED", "success")
                if (activityRef.get()?.isFinishing == false) {
                    progressDialog?.dismiss()
                }
                // Setting signResult to true is how success reaches observers of the view model.
                viewModel.signResult.value = true
            }
            DownloadStatus.FAILED.index() -> {
                PayLogUtil.logErrorWithTag(TAG, "安装失败==${downloadInfo.errorCode}")
                // The report detail carries the raw code, for example "fail:-10002".
                viewModel.reportMessage(openChannelParams, "FAILED", "fail:${downloadInfo.errorCode}")
                if (activityRef.get()?.isFinishing == false) {
                    progressDialog?.dismiss()
                }
                // Called even when the activity is finishing; showTipDialog then returns without
                // showing anything.
                showErrorDialog(downloadInfo)
            }
        }
    }

    private fun showErrorDialog(downloadInfo: DownloadInfo) {
        // Stored before branching so that a later refresh can rebuild the same message through
        // getErrorMessage.
        errorCode = downloadInfo.errorCode
        when (errorCode) {
            -10002 -> {
                PayLogUtil.logErrorWithTag(TAG, "无网络")
                showTipDialog(AppRuntime.getAppContext().getString(R.string.unipay_network_error),AppRuntime.getAppContext().getString(R.string.unipay_know))

            }
            -10003 -> {
                PayLogUtil.logErrorWithTag(TAG, "空间不足")
                if (installing) {
                    showTipDialog(AppRuntime.getAppContext().getString(R.string.unipay_install_no_space),AppRuntime.getAppContext().getString(R.string.unipay_know))
                } else {
                    showTipDialog(AppRuntime.getAppContext().getString(R.string.unipay_download_no_space),AppRuntime.getAppContext().getString(R.string.unipay_know))
                }
            }
            else -> {
                PayLogUtil.logErrorWithTag(TAG, "异常失败")
                if (installing) {
                    showTipDialog(AppRuntime.getAppContext().getString(R.string.unipay_install_fail),AppRuntime.getAppContext().getString(R.string.unipay_know))
                } else {
                    showTipDialog(AppRuntime.getAppContext().getString(R.string.unipay_download_fail),AppRuntime.getAppContext().getString(R.string.unipay_know))
                }
            }
        }
    }

    private fun isRtlLayout(): Boolean {
        // Uses the default Locale's layout direction, not the direction of the current view.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
    }

    @Suppress("DEPRECATION")
    private fun cancelDownload() {
        // downloadApi may not be set yet, in which case nothing is cancelled but the channel is
        // still restarted and the activity finished.
        val downloadApi = viewModel.downloadApi.value
        downloadApi?.cancel(installPkgName)
        // Passes the current payStatus value together with true.
        viewModel.startChannel(viewModel.payStatus.value, true)
        // Finishing the activity also triggers the onDestroy observers that dismiss the dialogs.
        activityRef.get()?.finish()
    }

    private fun buildShowErrorTipsDialog(tips: String, confirmString: String): AlertDialog? {
        return activityRef.get()?.let {
            // The boolean argument is true only when the screen type equals
            // ScreenType.ACROSSSCREEN.type.
            PayDialogs.showConfirmDialog(it,
                openChannelParams?.bizExt?.screenType ==  ScreenType.ACROSSSCREEN.type,
                title = null,
                message = tips,
                negativeText = confirmString,
                listener = { dialog: DialogInterface, which: Int ->
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        // The dialog is dismissed before cancelDownload finishes the activity.
                        dialog.dismiss()
                        cancelDownload()

                    }
                }).apply {
                (it as? ComponentActivity)?.lifecycle?.addObserver(object  : DefaultLifecycleObserver { // 获取到Activity就addObserver
                    override fun onDestroy(owner: LifecycleOwner) {
                        super.onDestroy(owner)
                        dismiss()
                    }
                })
            }
        }
    }

    private fun showTipDialog(tips: String, confirmString: String) {
        // Returns when the activity is null as well as when it is finishing, since both give a
        // result other than false.
        if (activityRef.get()?.isFinishing != false) {
            return
        }
        // Only one dialog is shown at a time, so the progress dialog is hidden first.
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // The first call builds the dialog with these tips; later calls reuse it, which is why the
        // message is set again below.
        var dialog = errorTipDialog
        if (dialog == null) {
            dialog = buildShowErrorTipsDialog(tips,confirmString)
            errorTipDialog = dialog
        }
        // Overwrites the message of a reused dialog, for example when a network error follows a
        // no-space error.
        dialog?.setMessage(tips)
        dialog?.show()
    }

    /**
     * Acts only if the tip dialog is currently showing. It is replaced by a fresh dialog rather
     * than reshown, then filled again through showTipDialog.
     */
    private fun showErrorTips() {
        errorTipDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                val tips = getErrorMessage(errorCode)
                errorTipDialog = buildShowErrorTipsDialog(tips,AppRuntime.getAppContext().getString(R.string.unipay_know))
                showTipDialog(tips,AppRuntime.getAppContext().getString(R.string.unipay_know))
            }
        }
    }

    /**
     * An empty msg keeps the current title, and index -1 skips the progress bar. The title is set
     * even when the activity is finishing, but show is skipped in that case.
     */
    private fun updateProgressDialog(msg: String?, index: Int) {
        progressDialog?.let {
            if (!TextUtils.isEmpty(msg)) {
                it.setTitle(msg)
            }
            if (!it.isShowing && activityRef.get()?.isFinishing == false) {
                it.show()
            }
            if (index != -1) {
                // The bar is looked up each time because the dialog may have been rebuilt; if the
                // view is not found, only the title changes.
                val progressBar: COUIHorizontalProgressBar? = it.findViewById(R.id.progress)
                if (progressBar != null) {
                    progressBar.setProgress(index)
                    progressBar.max = 100
                }
            }
        }
    }

    /**
     * Acts only if the dialog is showing. It swaps in a new dialog and restores the title and
     * progress from the stored flags.
     */
    private fun refreshProgressDialog() {
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                progressDialog = buildProgressDialog()
                val msg: String
                // The download-finished title is used only before installStarted is set; when both
                // are set the installing title is used.
                if (installing && !installStarted) {
                    // 由于之前的进度是100%，这里保持进度为100%，并显示下载完成
                    msg =
                        AppRuntime.getAppContext().getString(R.string.unipay_download_successful)
                    // Forcing percent to 100 also updates the stored value, so later refreshes
                    // keep showing 100.
                    percent = 100
                } else if (installStarted) {
                    msg = AppRuntime.getAppContext().getString(R.string.unipay_installing)
                    percent = 100
                } else {
                    // 显示下载和安装进度
                    msg = AppRuntime.getAppContext().getString(R.string.unionpay_dialog_install_unionpay) +
                            if (isRtlLayout()) "(%$percent)" else "(" + percent + "%)"
                }
                // Showing the rebuilt dialog also applies the activity check in
                // updateProgressDialog.
                updateProgressDialog(msg, percent)
            }
        }
    }

    /**
     * Callbacks may come from any thread, so UI work is posted to the main executor. checkResult
     * is set before the status is handled.
     */
    override fun onChange(downloadInfo: DownloadInfo?) {
        AppExecutors.instance.mainExecutor.execute {
            viewModel.checkResult.value = true
            onDownloadStatus(downloadInfo)
        }
    }

    /**
     * Rebuilds the progress dialog first and then the tip dialog; each step does nothing unless
     * its dialog is showing.
     */
    fun refresh() {
        PayLogUtil.logErrorWithTag(TAG, "onRefresh")
        refreshProgressDialog()
        showErrorTips()
    }

    /**
     * Null until the first STARTED callback.
     */
    fun getDuStartTime(): String? = duStartTime

    /**
     * Null until a FINISHED callback arrives.
     */
    fun getDuEndTime(): String? = duEndTime

    /** Reports how the UnionPay app's download ended, with its start and end times. */
    fun reportCloudPayDownload(openChannelParams: OpenChannelParams?, stateCode: String) {
        // The detail is "start-end" with null parts left empty. For example, a download that
        // started but never finished gives "1234-".
        viewModel.reportMessage(openChannelParams, "DOWNLOAD_$stateCode", "${duStartTime.orEmpty()}-${duEndTime.orEmpty()}")
    }

    companion object {
        private const val TAG = "DownloadInfoCallBack"
    }
}

/*
 * Turns download status reports from the OAPS downloader into UI state on
 * ChannelAppInstallViewModel. onChange hands each report to the main executor and flags a change.
 * handleStatus then maps the status to progress text, the install result or an error tip, and
 * handleError chooses the tip from the error code. downloadSucceeded carries state between
 * reports: it is cleared while progress arrives and set on FINISHED, so a later failure is
 * described as an install failure rather than a download failure.
 */
package com.oplus.pay.channel.install

import android.text.TextUtils
import android.view.View
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import app.concurrency.AppExecutors
import app.install.InstallProgress
import app.install.InstallTip
import com.cdo.oaps.api.download.DownloadInfo
import com.cdo.oaps.api.download.DownloadStatus
import com.cdo.oaps.api.download.IDownloadIntercepter
import com.oplus.pay.R
import com.oplus.pay.basic.AppContext
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource
import java.lang.ref.SoftReference
import java.util.Locale

/**
 * installTipStr is a format string that takes the percent text as its one argument.
 * removeCallbacksAndMessages is supplied by the caller and runs when installation begins.
 */
class DownloadInfoCallBack(
    val activityRef: SoftReference<ComponentActivity>,
    val viewModel: ChannelAppInstallViewModel?,
    val installTipStr: String,
    val removeCallbacksAndMessages: () -> Unit,
) : IDownloadIntercepter() {

    private var loadingDialog: AlertDialog? = null
    private var downloadSucceeded = false
    private fun handleStatus(info: DownloadInfo?) {
        // A null info, or a status outside the five handled cases, only causes the downloadChanged
        // flag set in onChange.
        when (info?.status) {
            DownloadStatus.STARTED.index() -> {
                downloadSucceeded = false
                val percent = info.percent.toInt()
                // In right-to-left locales the sign goes before the number, so 42 becomes "%42"
                // instead of "42%".
                val percentText: String =
                    if (isRtl()) {
                        "%$percent"
                    } else {
                        "$percent%"
                    }

                // The activity is only checked, not used. If the soft reference has been cleared,
                // the progress text is empty. For example, "Downloading %s" with "42%" gives
                // "Downloading 42%".
                val textShow = activityRef.get()?.let { activity ->
                    String.format(
                        installTipStr,
                        percentText
                    )
                } ?: ""
                postProgress(textShow, percent, AppContext.getRequiredContext().getString(R.string.unipay_cancel))
            }
            DownloadStatus.FINISHED.index() -> {
                PayLogUtil.logErrorWithTag("DownloadInfoCallBack", "下载成功")
                // From here on, a failure report is worded as an install problem rather than a
                // download problem.
                downloadSucceeded = true
                val string = AppContext.getRequiredContext().getString(R.string.unipay_download_successful)
                postProgress(string, 100,AppContext.getRequiredContext().getString(R.string.unipay_cancel))
            }
            DownloadStatus.INSTALLING.index() -> {
                PayLogUtil.logErrorWithTag("DownloadInfoCallBack", "开始安装")
                // Runs the caller's cleanup before switching to the installing text, which also
                // reports 100 percent.
                removeCallbacksAndMessages.invoke()
                val string = AppContext.getRequiredContext().getString(R.string.unipay_installing)
                postProgress(string, 100,AppContext.getRequiredContext().getString(R.string.unipay_cancel))
            }
            DownloadStatus.INSTALLED.index() -> {
                PayLogUtil.logErrorWithTag("DownloadInfoCallBack", "安装成功")
                // The dialog is only dismissed while the activity still exists and is not
                // finishing. The success result is posted either way.
                activityRef.get()?.run {
                    if (!isFinishing) {
                        loadingDialog?.dismiss()
                    }
                }
                viewModel?.getInstallResult()?.value = Resource.success(true)
            }
            DownloadStatus.FAILED.index() -> {
                // 需要考虑 error Codo -10002 网络没有 -10003 空间不足
                PayLogUtil.logErrorWithTag("DownloadInfoCallBack", "安装失败==" + info.errorCode)
                handleError(info)
            }
        }
    }

    /**
     * -10002 always gets the unipay_network_error tip. -10003 and every other code choose between
     * install and download wording from downloadSucceeded: after FINISHED, -10003 gives
     * unipay_install_no_space; without FINISHED, it gives unipay_download_no_space.
     */
    private fun handleError(info: DownloadInfo) {
        val errorCode = info.errorCode
        if (-10002 == errorCode) {
            PayLogUtil.logErrorWithTag("DownloadInfoCallBack", "无网络")
            val string = AppContext.getRequiredContext().getString(R.string.unipay_network_error)
            val know = AppContext.getRequiredContext().getString(R.string.unipay_know)
            postTip(string, know)
        } else if (-10003 == errorCode) {
            PayLogUtil.logErrorWithTag("DownloadInfoCallBack", "空间不足")
            if (downloadSucceeded){
                val string = AppContext.getRequiredContext().getString(R.string.unipay_install_no_space)
                val know = AppContext.getRequiredContext().getString(R.string.unipay_know)
                postTip(string, know)
            } else {
                val string = AppContext.getRequiredContext().getString(R.string.unipay_download_no_space)
                val know = AppContext.getRequiredContext().getString(R.string.unipay_know)
                postTip(string, know)
            }
        } else {
            PayLogUtil.logErrorWithTag("DownloadInfoCallBack", "异常失败")
            if (downloadSucceeded){
                val string = AppContext.getRequiredContext().getString(R.string.unipay_install_fail)
                val know = AppContext.getRequiredContext().getString(R.string.unipay_know)
                postTip(string, know)
            } else {
                val string = AppContext.getRequiredContext().getString(R.string.unipay_download_fail)
                val know = AppContext.getRequiredContext().getString(R.string.unipay_know)
                postTip(string, know)
            }
        }
    }

    private fun isRtl(): Boolean {
        // Direction comes from the default locale, not from the activity's configuration.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
    }

    private fun postProgress(progress: String, percent: Int, cancel: String) {
        // This uses setValue, which LiveData requires on the main thread; onChange's dispatch
        // through the main executor is what provides that.
        viewModel?.getInstallProgress()?.value = InstallProgress(progress, percent, cancel)
    }

    private fun postTip(tip: String, know: String) {
        viewModel?.getInstallTip()?.value = InstallTip(tip, know)
    }

    override fun onChange(info: DownloadInfo?) {
        // handleStatus runs inside the executor task, so its field updates and LiveData writes all
        // happen on that executor's thread.
        AppExecutors.instance.mainExecutor.execute {
            // Set to true on every report, including a null info or an unhandled status.
            viewModel?.getDownloadChanged()?.value = true
            handleStatus(info)
        }
    }

}

/*
 * A no-argument callback that first sets the view model's available flag to true and then
 * schedules a follow-up on the observer's timeOutHandler. The follow-up cancels the download for
 * packageName through the DownloadApi held by the view model, then asks the observer to show the
 * error tip dialog.
 */
package com.oplus.pay.channel.cn.unipay.observer

import com.cdo.oaps.api.download.DownloadApi
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * Marks the channel available and, after a delay, cancels the download and shows the error tip.
 */
class InstallDialogCancelAction constructor(
    private val observer: UnionPayObserver,
    private val packageName: String
) : Function0<Unit> {

    override fun invoke() {
        if (PatchProxy.proxy(
                arrayOf(),
                this,
                changeQuickRedirect,
                false,
                3385,
                emptyArray(),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        observer.viewModel.available.value = true
        // The delayed lambda runs 2000L later. It reads the DownloadApi at that moment, not at
        // invoke time, so a value set in between is used.
        observer.timeOutHandler.postDelayed({ cancelDownload(observer, packageName) }, 2000L)
    }

    private fun cancelDownload(observer: UnionPayObserver, packageName: String) {
        if (PatchProxy.proxy(
                arrayOf(observer, packageName),
                null,
                changeQuickRedirect,
                true,
                3386,
                arrayOf(UnionPayObserver::class.java, String::class.java),
                Void.TYPE
            ).isSupported
        ) {
            return
        }
        // If no DownloadApi is set, the cancel is skipped, but the error tip is still shown.
        val downloadApi: DownloadApi? = observer.viewModel.downloadApi.value
        downloadApi?.cancel(packageName)
        observer.showErrorTipDialogFor()
    }

    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}

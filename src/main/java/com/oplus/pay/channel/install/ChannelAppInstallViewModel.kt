/*
 * Keeps the install flow's state for the UI. It starts the download through AppInstallHelper and
 * stores the returned DownloadApi, so later cancel and interceptor calls reach the same instance.
 * Until startInstall has stored an api, cancelDownload, registerInterceptor and
 * unregisterInterceptor find null and do nothing. DownloadInfoCallBack reports progress, tips, the
 * final result and change flags by writing into the LiveData objects handed out by the getters.
 */
package com.oplus.pay.channel.install

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.install.InstallProgress
import app.install.InstallTip
import com.cdo.oaps.api.download.DownloadApi
import com.cdo.oaps.api.download.IDownloadIntercepter
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.basic.Resource

/**
 * Holds the install flow's state. Getters return the mutable LiveData so DownloadInfoCallBack and
 * other callers write it directly.
 */
class ChannelAppInstallViewModel : ViewModel() {

    /**
     * Setting a LiveData value must happen on the main thread, so startInstall and
     * DownloadInfoCallBack's updates run there.
     */
    private val downloadApi = MutableLiveData<DownloadApi?>(null)

    private val installResult = MutableLiveData<Resource<Boolean>?>(null)
    private val installProgress = MutableLiveData<InstallProgress?>(null)
    private val installTip = MutableLiveData<InstallTip?>(null)
    private val downloadStarted = MutableLiveData<Boolean?>(null)
    private val downloadChanged = MutableLiveData<Boolean?>(null)
    /**
     * Unlike the other flags, this one starts at false rather than null, so an observer's first
     * value is a definite "not canceled".
     */
    private val installCanceled = MutableLiveData<Boolean?>(false)
    private val loadingVisible = MutableLiveData<Boolean?>(null)
    val installStarted = MutableLiveData(false)

    fun startInstall(
        context: Context,
        packageName: String,
        interceptor: IDownloadIntercepter,
        showInstallLoadingTips: () -> Unit,
        showAuthorDialog: () -> Unit) {
        AppInstallHelper.startDownload(
            context,
            packageName,
            interceptor,
            showInstallLoadingTips,
            showAuthorDialog)?.run {
            // The qualified this is needed because inside run, this is the DownloadApi. The field
            // is only written when startDownload returns non-null, so a failed init leaves any
            // earlier api in place.
            this@ChannelAppInstallViewModel.downloadApi.value = this
        }
    }

    fun isInstalled(context: Context, pkgName: String): Boolean {
      return  AppInstallHelper.isPackageInstalled(context, pkgName)
    }

    fun cancelDownload(packageName: String){
        PayLogUtil.logErrorWithTag("ChannelAppInstallViewModel", "cancel")
        // Cancels by package name on the stored api; this is a no-op before startInstall has
        // stored one.
        downloadApi.value?.cancel(packageName)
    }

    fun registerInterceptor(interceptor: IDownloadIntercepter?) {
        // A null interceptor is ignored. Otherwise it is added to the stored api, if there is one.
        interceptor?.let {
           PayLogUtil.logErrorWithTag("ChannelAppInstallViewModel", "register")
            downloadApi.value?.register(interceptor)
        }

    }

    fun unregisterInterceptor(interceptor: IDownloadIntercepter?) {
        interceptor?.let {
            PayLogUtil.logErrorWithTag("ChannelAppInstallViewModel", "unRegister")
            // Mirrors registerInterceptor, so a screen can detach its interceptor without clearing
            // the stored api.
            downloadApi.value?.unRegister(it)
        }
    }

    fun getInstallResult(): MutableLiveData<Resource<Boolean>?> {
        return installResult
    }

    fun getInstallProgress(): MutableLiveData<InstallProgress?> {
        return installProgress
    }

    fun getInstallTip(): MutableLiveData<InstallTip?> {
        return installTip
    }
    fun getInstallCanceled(): MutableLiveData<Boolean?> {
        return installCanceled
    }

    fun getDownloadStarted(): MutableLiveData<Boolean?> {
        return downloadStarted
    }
    fun getDownloadChanged(): MutableLiveData<Boolean?> {
        return downloadChanged
    }
    fun getLoadingVisible(): MutableLiveData<Boolean?> {
        return loadingVisible
    }
}

/*
 * Starts an app-store download of a given package through the OAPS DownloadApi, and checks whether
 * a package is already installed. startDownload builds a config from credentials read from
 * manifest metadata and initialises the singleton api. If the store supports the request, it swaps
 * in the interceptor, starts the download and calls the loading callback; otherwise it calls the
 * author dialog callback. The api comes back to the caller, which can use it later to cancel or
 * re-register.
 */
package com.oplus.pay.channel.install

import android.content.Context
import app.appinfo.AppInfo
import com.cdo.oaps.api.download.DownloadApi
import com.cdo.oaps.api.download.DownloadConfig
import com.cdo.oaps.api.download.DownloadParams
import com.cdo.oaps.api.download.IDownloadIntercepter
import com.oplus.pay.basic.AppContext

object AppInstallHelper {

    fun startDownload(
        context: Context,
        packageName: String,
        interceptor: IDownloadIntercepter,
        showInstallLoadingTips: () -> Unit,
        showAuthorDialog: () -> Unit): DownloadApi? {

        val mDownloadConfig = DownloadConfig()
        mDownloadConfig
            .setKey(AppInfo.helper.getMetaDataString(AppContext.getRequiredContext(),"CodeOAPS"))
            .setSecret(AppInfo.helper.getMetaDataString(AppContext.getRequiredContext(),"SecretOAPS"))
            .setMaxCount(3)
            .setIsolatedDownload(false)
            .setAutoDelApk(true)
        val mDownloadApi =
            DownloadApi.getInstance().init(context, mDownloadConfig)
        // If init returns null, neither callback runs and null is returned.
        mDownloadApi?.run {
            setDebuggable(AppContext.isDebuggable())
            if (support()) {
                // Removing the interceptor before adding it avoids a duplicate registration when
                // startDownload is called again with the same interceptor.
                mDownloadApi.unRegister(interceptor)
                mDownloadApi.register(interceptor)

                mDownloadApi.start(
                    DownloadParams.newBuilder()
                        .setPkgName(packageName)
                        .build()
                )
                showInstallLoadingTips.invoke()
            }else {
                showAuthorDialog.invoke()
            }
        }
        return mDownloadApi
    }

    fun isPackageInstalled(context: Context, pkgName: String): Boolean{
        return  AppInfo.helper.isPackageInstalled(context, pkgName)
    }
}

/*
 * Sets up the OAPS download API for a single package and starts its download. The key and secret
 * come from manifest meta-data, and up to three downloads may run at once. After a successful
 * init, the loading-tips callback always runs first. The code then either registers the
 * interceptor and starts the download, or calls showAuthorDialog when the API reports no support.
 * It returns null, running neither callback, when init fails.
 */
package com.oplus.pay.channel.cn.unipay.usecase

import android.content.Context
import app.appinfo.AppInfo
import com.cdo.oaps.api.download.DownloadApi
import com.cdo.oaps.api.download.DownloadConfig
import com.cdo.oaps.api.download.DownloadParams
import com.cdo.oaps.api.download.IDownloadIntercepter
import com.oplus.pay.basic.AppContext

object DownloadUseCase {
    fun initDownload(context: Context, packageName: String, interceptor: IDownloadIntercepter, showInstallLoadingTips: () -> Unit, showAuthorDialog: () -> Unit): DownloadApi? {


        val downloadConfig = DownloadConfig()
        // Both values are read from the application context's manifest meta-data, not from the
        // context passed in.
        downloadConfig.setKey(AppInfo.helper.getMetaDataString(AppContext.requiredContext, "CodeOAPS"))
                .setSecret(AppInfo.helper.getMetaDataString(AppContext.requiredContext, "SecretOAPS"))
                .setMaxCount(3) //最大同时下载个数
                .setIsolatedDownload(false)
                .setAutoDelApk(true) // 是否自动删除安装包

        return DownloadApi.getInstance().init(context, downloadConfig)?.also { api ->
            api.setDebuggable(AppContext.isDebuggable())
            // 初始化OAPS之后调用
            showInstallLoadingTips.invoke()
            if (api.support()) {
                // Removing the interceptor before adding it clears any earlier registration of the
                // same object when this is called again.
                api.unRegister(interceptor)
                api.register(interceptor)

                api.start(DownloadParams.newBuilder().setPkgName(packageName).build())

            } else {
                // Reached when support() is false; no download is started in that case, though the
                // API is still returned.
                showAuthorDialog.invoke()
            }
        }
    }
}

/*
 * Manages offline resource packages for WebViews. init copies a Config into this singleton,
 * requestLanviDexInfo asks a server for package info and downloads each package, and
 * shouldInterceptRequest passes WebView requests to an interceptor. init must run first, because
 * the other entry points read lateinit fields it assigns. The enabled flag gates both request
 * paths. Each download reports back through its own InstallCallback, which logs, reports and, when
 * logging is on, shows a toast.
 */
package com.braratra.lanvidex

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.widget.Toast
import com.braratra.lanvidex.core.LanviDexDownloader
import com.braratra.lanvidex.core.LanviDexResInterceptor
import com.braratra.lanvidex.entity.DownloadBean
import com.braratra.lanvidex.entity.DownloadParam
import com.braratra.lanvidex.repository.LanviDexRepository
import netconfig.CacheStore
import netconfig.NetConfig
import com.braratra.lanvidex.service.log.ILogger
import monitor.MonitorConfig2
import param.ParamProvider
import analytics.AnalyticsHub
import com.braratra.lanvidex.utils.AppContextHolder
import net.calnovan.NetworkUtil
import lanvidex.LanviDexReporter
import download.DownloadCallback
import pay.download.Downloader
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LanviDexManager {
    /**
     * Only init assigns this. Besides logging, it also decides whether debug toasts appear.
     */
    var logEnabled = false
        private set
    /**
     * Defaults to false, so shouldInterceptRequest and requestLanviDexInfo return early before
     * init instead of reading the lateinit fields.
     */
    var enabled = false
    private lateinit var mBaseUrl: String
    /**
     * Guards against running init twice, so the first Config passed to init is the one that stays
     * in effect.
     */
    private var initialized = false
    private lateinit var iParamProvider: ParamProvider
    /**
     * Null until init runs. While it is null, the ?. call in shouldInterceptRequest yields null.
     */
    private var interceptor: LanviDexResInterceptor? = null

    private lateinit var mAppId: String
    private lateinit var lanviDexRepository: LanviDexRepository

    /**
     * For debug test!
     */
    fun deleteAllForTest() {
        // Needs init to have run first, since it reads lanviDexRepository and mAppId. The toast is
        // posted to the main looper because Toast must be shown from a looper thread. It appears
        // only when logging is on and the repository reports success.
        CoroutineScope(Dispatchers.IO).launch {
            val result = lanviDexRepository.deleteAll(mAppId)
            if (logEnabled && result) {
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(AppContextHolder.getContext(), "deleted all pkg !", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Returning null lets the WebView load the resource normally. This happens when the feature is
     * disabled or the interceptor has no match.
     */
    fun shouldInterceptRequest(request: WebResourceRequest): WebResourceResponse? {
        if (!enabled) {
            return null
        }
        return interceptor?.interceptRequest(mAppId, request.url.toString())
    }

    fun init(context: Context, config: Config) {
        context.let {
            // A second call logs a warning and returns, so the config values it was given are
            // ignored.
            if (initialized) {
                AnalyticsHub.getLogger().w("LanviDexManager", "init, has already initiated")
                return
            }
            AppContextHolder.init(it)
            lanviDexRepository = LanviDexRepository()
            iParamProvider = config.paramProvider
            enabled = config.enabled
            logEnabled = config.logEnabled
            mAppId = config.paramProvider.getAppId()
            val isReleaseEnv = config.releaseEnv
            // Throws IllegalArgumentException when the provider returns an empty app id. This
            // happens before initialized is set, so a later init call can still run.
            require(mAppId.isNotEmpty()) { "mAppId must be not null!" }
            AnalyticsHub.setLogEnabled(logEnabled)
            // Optional collaborators are forwarded only when non-null. cacheStore goes along with
            // netConfig even if cacheStore is null.
            config.monitorConfig?.let { AnalyticsHub.setMonitorConfig(it) }
            config.netConfig?.let { AnalyticsHub.setNetConfig(it, config.cacheStore) }
            config.reportConfig?.let { AnalyticsHub.setDownloader(it) }
            config.logger?.let { AnalyticsHub.setLogger(it) }
            interceptor = LanviDexResInterceptor()
            mBaseUrl = if (isReleaseEnv) "https://offline-release.example" else "https://offline-test.example"
            // Set last, so only a fully completed init blocks later calls.
            initialized = true
        }
    }

    fun requestLanviDexInfo() {
        if (!enabled) {
            return
        }
        // Without network the method returns before touching the repository, so no local cache is
        // added and no request is made.
        if (!NetworkUtil.isNetworkAvailable(AppContextHolder.getContext())) {
            AnalyticsHub.getLogger().w("LanviDexManager", "reqLanviDexInfo, not network, do request config")
            return
        }
        // Runs on the calling thread before the background request is launched.
        lanviDexRepository.addLocalCache(mAppId)
        val urlBuilder = StringBuilder().apply {
            append(if (mBaseUrl.endsWith("/")) mBaseUrl.dropLast(1) else mBaseUrl)
            append(if (PKG_OFFLINE_REQUEST_PKG_INFO_API.startsWith("/")) PKG_OFFLINE_REQUEST_PKG_INFO_API else "/$PKG_OFFLINE_REQUEST_PKG_INFO_API")
            append("?")
            append("model=").append(Uri.encode(iParamProvider.getModel()))
            append("&appVersionCode=").append(iParamProvider.getAppVersionCode().toString())
            append("&duid=").append(Uri.encode(iParamProvider.getDuid()))
            append("&appId=").append(Uri.encode(iParamProvider.getAppId()))
        }
        AnalyticsHub.getLogger().d("LanviDexManager", "reqLanviDexInfo, url:" + urlBuilder.toString())
        // Each call launches on a new IO scope. The callback runs wherever the repository invokes
        // it.
        CoroutineScope(Dispatchers.IO).launch {
            lanviDexRepository.requestPkgInfo(
                mAppId, urlBuilder.toString(),
                object : LanviDexRepository.Callback2 {
                    override fun onSuccess(list: List<DownloadBean>) {
                        // Each bean with a param starts its own independent download. Beans with a
                        // null param are skipped with a warning.
                        for (bean in list) {
                            val downloadParam = bean.mParam
                            if (downloadParam == null) {
                                AnalyticsHub.getLogger().w("LanviDexManager", "onLanviDexConfigSuccess, but bean.mParam == null, do not download.")
                                continue
                            }
                            doDownload(downloadParam)
                        }
                    }

                    override fun onFailure(errorMsg: String?) {
                        AnalyticsHub.getLogger().w("LanviDexManager", "onLanviDexConfigFailed, errorMsg:$errorMsg")
                        // toString turns a null message into the text "null".
                        LanviDexReporter.reportReqConfigFail(mAppId, errorMsg.toString())
                    }
                },
            )
        }
    }

    private fun doDownload(param: DownloadParam?) {
        if (param == null) {
            AnalyticsHub.getLogger().e("LanviDexManager", "downloadLanviDex, but downloadParam == null !")
            return
        }
        // A separate InstallCallback is bound to each param, so results are reported per package.
        // The start report is sent right after startDownload returns.
        val downloader = LanviDexDownloader(mAppId, param, InstallCallback(param))
        downloader.startDownload()
        //report
        LanviDexReporter.reportInstallStart(param.pkgId, param.version)
    }

    /**
     * Reads the manager's mAppId and logEnabled directly, since those are members of the enclosing
     * object.
     */
    private class InstallCallback(private val param: DownloadParam) : DownloadCallback {
        override fun onSuccess(downloadFile: File) {
            AnalyticsHub.getLogger().i("LanviDexManager", "pkg download and install success! mAppId: $mAppId, downloadParam:$param")
            if (logEnabled) {
                Handler(Looper.getMainLooper()).post {
                    showSuccessToast(param)
                }
            }
            //report
            LanviDexReporter.reportInstallResult(param.pkgId, param.isPatch, param.version, 0, "download_success")
        }

        override fun onFailure(code: Int, errorMsg: String, e: Exception?) {
            // The exception message is appended with no separator, for example "io" + "timeout"
            // gives "iotimeout". The log line uses only errorMsg, while the report gets this
            // combined text.
            val failMsg = if (e != null) errorMsg + e.message else errorMsg
            AnalyticsHub.getLogger().e("LanviDexManager", "pkg download and install failed! errorCode: $code, errorMsg:$errorMsg, downloadParam:$param")
            //report
            LanviDexReporter.reportInstallResult(param.pkgId, param.isPatch, param.version, code, failMsg)
        }

        private fun showSuccessToast(param: DownloadParam) {
            Toast.makeText(AppContextHolder.getContext(), "success! pkgId:" + param.pkgId + ", version:" + param.version, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Plain holder that init reads once. The nullable collaborators are each optional.
     */
    class Config(
        val logEnabled: Boolean,
        val enabled: Boolean,
        val releaseEnv: Boolean,
        val paramProvider: ParamProvider,
        val netConfig: NetConfig?,
        val cacheStore: CacheStore?,
        val reportConfig: Downloader?,
        val monitorConfig: MonitorConfig2?,
        val logger: ILogger?,
    )

    /**
     * Only logEnabled, enabled, releaseEnv, logger and paramProvider have setters. netConfig,
     * cacheStore, reportConfig and monitorConfig therefore stay null in the built Config, and init
     * skips them.
     */
    class ConfigBuilder {
        /**
         * If setParamProvider was never called, build throws UninitializedPropertyAccessException.
         */
        private lateinit var paramProvider: ParamProvider
        private var netConfig: NetConfig? = null
        private var reportConfig: Downloader? = null
        private var monitorConfig: MonitorConfig2? = null
        private var logger: ILogger? = null
        private var cacheStore: CacheStore? = null
        private var logEnabled = false
        /**
         * Defaults to false, so a Config built without setEnabled leaves both request paths
         * inactive.
         */
        private var enabled = false
        private var releaseEnv = false

        fun setLogEnabled(logEnabled: Boolean): ConfigBuilder {
            this.logEnabled = logEnabled
            return this
        }

        fun setEnabled(enabled: Boolean): ConfigBuilder {
            this.enabled = enabled
            return this
        }

        fun setReleaseEnv(releaseEnv: Boolean): ConfigBuilder {
            this.releaseEnv = releaseEnv
            return this
        }

        fun setLogger(logger: ILogger?): ConfigBuilder {
            this.logger = logger
            return this
        }

        fun setParamProvider(paramProvider: ParamProvider): ConfigBuilder {
            this.paramProvider = paramProvider
            return this
        }

        fun build(): Config {
            return Config(logEnabled, enabled, releaseEnv, paramProvider, netConfig, cacheStore, reportConfig, monitorConfig, logger)
        }
    }
}

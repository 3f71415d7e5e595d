package com.oplus.pay.opensdk.galvoza.manager

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.config2.AppSettings
import com.cdo.oaps.api.callback.Callback
import com.cdo.oaps.api.download.DownloadApi
import com.cdo.oaps.api.download.DownloadConfig
import com.cdo.oaps.api.download.DownloadInfo
import com.cdo.oaps.api.download.DownloadParams
import com.cdo.oaps.api.download.IDownloadIntercepter
import com.oplus.pay.opensdk.statistic.helper.StatisticLogger
import com.oplus.pay.opensdk.galvoza.statistic.GalvoZaReporter
import app.appinfo.AppInfo
import com.oplus.web.container.webview.core.WebContainerFragment
import java.util.concurrent.ConcurrentHashMap
import jsbridge.JsApiRequest
import org.json.JSONObject

object DownloadManager {

    private var fragment: JsApiRequest? = null

    // Packages whose completed download has already been reported.
    // Trace ids passed in by the caller, keyed by package name.
    private val reportedPackages = ConcurrentHashMap<String, Boolean>()
    private val packageTraceIds = ConcurrentHashMap<String, String>()

    // Make downloadApi nullable to allow for uninitialized states
    @SuppressLint("StaticFieldLeak")
    private var downloadApi: DownloadApi? = null

    // 初始化下载监听器
    // Define the interceptor and callback objects once.
    private val downloadInterceptor = DownloadInterceptor()
    /**
     * Single instances are kept so that unRegister receives the same interceptor object that
     * register was given.
     */
    private val downloadCallback = DownloadCallback()

    fun getFragment(): JsApiRequest? {
        return fragment
    }

    /**
     * This is the live map, not a copy, so writes through it change what completion reports use.
     */
    fun getPackageTraceIds(): ConcurrentHashMap<String, String> {
        return packageTraceIds
    }

    /**
     * This is the live map. Removing an entry lets that package report completion again.
     */
    fun getReportedPackages(): ConcurrentHashMap<String, Boolean> {
        return reportedPackages
    }

    /**
     * Initializes the DownloadApi instance.
     * @param context The application context.
     * @return DownloadResult indicating success or failure with a reason.
     */
    private fun initDownloadApi(context: Context): DownloadResult {
        // Only the application context is passed on, because the singleton outlives any activity.
        val applicationContext = context.applicationContext

        StatisticLogger.log("PayOapsDownloadManager Initializing DownloadApi")
        // The string template turns a missing meta-data value into the text "null", never into a
        // null key.
        val appKey = "${AppInfo.getMetaDataValue(applicationContext, "CodeOAPS")}"
        val secKey = "${AppInfo.getMetaDataValue(applicationContext, "SecretOAPS")}"
        val downloadConfig = DownloadConfig()
            .setKey(appKey).setSecret(secKey)
            .setMaxCount(5)
            .setIsolatedDownload(false)
            .setAutoDelApk(true)

        downloadApi = DownloadApi.getInstance().init(applicationContext, downloadConfig)
        downloadApi?.setDebuggable(false)

        // 检查初始化是否成功
        // Check if initialization was successful
        return if (downloadApi != null) {
            DownloadResult.Success()
        } else {
            StatisticLogger.logError("PayOapsDownloadManager " + "Failed to initialize DownloadApi")
            DownloadResult.Failure("Failed to initialize DownloadApi")
        }
    }

    /**
     * 启动下载
     * Start download
     * @param context 上下文 (Context)
     * @param packageName 包名 (Package name)
     * @param traceId 追踪ID (The traceId passed from upper layer)
     * @return 下载结果 (DownloadResult indicating success or failure)
     */
    fun startDownload(context: Context, packageName: String, traceId:String?): DownloadResult {
        StatisticLogger.log("PayOapsDownloadManager startDownLoad called with pkgName: $packageName")

        // 存储此包名的 traceId，以便下载完成时上报使用。
        packageTraceIds[packageName] = traceId ?: ""

        // 确保 DownloadApi 已初始化。如果无法初始化，则提前返回错误。
        // Ensure DownloadApi is initialized. Return an error early if it can't be.
        if (downloadApi == null) {
            // Initialisation is only tried while downloadApi is null, so a failed attempt is
            // retried on the next call.
            initDownloadApi(context).let {
                if (it is DownloadResult.Failure) return it
            }
        }
        val activeDownloadApi = downloadApi ?: return DownloadResult.Failure("DownloadApi initialization failed.")

        return if (activeDownloadApi.support()) {
            reportedPackages.remove(packageName)
            val downloadParams = DownloadParams.newBuilder()
                .setPkgName(packageName)
                .setModule("toolkit_zl")
                .setReserve(false)
                .setChannel(AppSettings.label)
                .setTraceId("trace_id_zl")
                .addParam("zl_ext", "zl_ext_value")
                .build()
            activeDownloadApi.start(downloadParams)
            DownloadResult.Success()
        } else {
            StatisticLogger.logError("PayOapsDownloadManager " + "DownloadApi does not support operations")
            DownloadResult.Failure("DownloadApi does not support operations")
        }
    }

    /**
     * 设置fragment
     * Set fragment
     * @param fragment FragmentJsApiRequest
     */
    fun setFragment(fragment: JsApiRequest, packageName: String): DownloadResult {
        this.fragment = fragment
        StatisticLogger.log("PayOapsDownloadManager setFragment called packageName $packageName")

        if (downloadApi == null) {
            val context = fragment.activity.applicationContext
            // The init result is not checked here. With a null api, registerListeners registers
            // nothing, yet this still returns Success.
            initDownloadApi(context)
        }

        registerListeners()

        return DownloadResult.Success()
    }

    /**
     * 设置下载监听器
     * Set download listener
     */
    private fun registerListeners() {
        StatisticLogger.log("PayOapsDownloadManager setFragment called mDownloadApi != null")
        downloadApi?.let { api ->
            if (api.support()) {
                api.register(downloadInterceptor, downloadCallback)
            }
        }

        // Add lifecycle awareness: unregister when the host Activity is destroyed
        if (fragment?.activity != null) {
            // On destroy the interceptor is removed and the fragment cleared. Events already
            // posted then stop at getFragment() returning null.
            (fragment?.activity as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // Unregister listener from the current API instance
                    unregisterListener(downloadInterceptor)
                    // Clear the reference to the fragment
                    fragment = null
                }
            })
        }
    }

    /**
     * 移除下载监听器
     * Remove download listener
     * @param intercepter 下载监听器
     */
    private fun unregisterListener(intercepter: IDownloadIntercepter) {
        StatisticLogger.log("PayOapsDownloadManager unregisterListener called")
        downloadApi?.unRegister(intercepter) ?: run {
            StatisticLogger.logError(
                "PayOapsDownloadManager " +
                "DownloadApi is not initialized. Please start a download task first."
            )
        }
    }

    /**
     * 暂停下载
     * Pause download
     * @param pkgName 包名 (Package name)
     */
    fun pauseDownload(pkgName: String): DownloadResult {
        StatisticLogger.log("PayOapsDownloadManager pauseDownload called with pkgName: $pkgName")
        // Unlike startDownload, this does not check support() before pausing.
        downloadApi?.let { api ->
            api.pause(pkgName)
            return DownloadResult.Success()
        } ?: run {
            StatisticLogger.logError(
                "PayOapsDownloadManager " +
                "DownloadApi is not initialized. Please start a download task first."
            )
            return DownloadResult.Failure("DownloadApi is not initialized. Please start a download task first.")
        }
    }

    /**
     * 取消下载
     * Cancel download
     * @param pkgName 包名 (Package name)
     */
    fun cancelDownload(pkgName: String): DownloadResult {
        StatisticLogger.log("PayOapsDownloadManager cancelDownload called with pkgName: $pkgName")
        downloadApi?.let { api ->
            api.cancel(pkgName)
            // Clearing the flag makes a restarted download of the same package report completion
            // again.
            reportedPackages.remove(pkgName)
            return DownloadResult.Success()
        } ?: run {
            StatisticLogger.logError(
                "PayOapsDownloadManager " +
                "DownloadApi is not initialized. Please start a download task first."
            )
            return DownloadResult.Failure("DownloadApi is not initialized. Please start a download task first.")
        }
    }

    /**
     * 手动同步单个下载任务的状态
     * Manually sync status of a single download task
     * @param packageName 包名 (Package name)
     */
    fun syncPackage(packageName: String) {
        downloadApi?.let { api ->
            if (api.support()) {
                // Register the listeners again before syncing.
                api.register(downloadInterceptor, downloadCallback)
                api.sync(packageName)
            }
        }
    }

    sealed class DownloadResult {
        data class Success(val message: String = "Operation successful") : DownloadResult()
        data class Failure(val message: String) : DownloadResult()
    }

    /**
     * Forwards download progress events to the H5 page of the current fragment.
     */
    private class DownloadInterceptor : IDownloadIntercepter() {
        /**
         * Dispatches download progress data to the H5 container.
         * Runs on the main thread.
         */
        private fun dispatchDownloadInfo(info: DownloadInfo) {
            val currentFragment = getFragment() ?: return
            val currentWebView = (currentFragment as? WebContainerFragment)?.webView ?: return

            // Progress for a page that is not attached to a window is dropped, and so is its
            // completion report.
            if (currentWebView.isAttachedToWindow) {
                val json = JSONObject()
                json.put("packageName", info.pkgName)
                json.put("status", info.status)
                json.put("percent", info.percent)
                json.put("totalLength", info.totalLength)
                json.put("speed", info.speed)
                json.put("errorCode", info.errorCode)

                StatisticLogger.log("JSMethodConst, onChange result json is: $json")

                // The completion report fires at most once per package. putIfAbsent returns null
                // only for the first 100% event, and the entry is cleared again by startDownload
                // and cancelDownload so that a later download can report. The match is an exact
                // float compare, so 99.9 never counts.
                if (info.percent == 100f &&
                    reportedPackages.putIfAbsent(info.pkgName, true) == null) {
                    // An empty package name is reported when the fragment has no activity.
                    GalvoZaReporter.reportDownloadFinish(currentFragment.activity?.packageName?: "",
                        packageTraceIds[info.pkgName])
                }
                currentWebView.evaluateJavascript("updatePackageStatus($json)", null)
            }
        }

        override fun onChange(info: DownloadInfo) {
            StatisticLogger.log("PayOapsDownloadManager onChange $info")
            // onChange can arrive off the main thread, while the WebView and the fragment field
            // must be used on the main thread, so the work is posted there.
            Handler(Looper.getMainLooper()).post {
                dispatchDownloadInfo(info)
            }
        }
    }

    private class DownloadCallback : Callback {
        /**
         * The built JSON is only logged, never sent to the page.
         */
        private fun dispatchResponse(response: Callback.Response) {
            val json = JSONObject()
            json.put("type", "onResponse")
            val dataJson = JSONObject()
            dataJson.put("code", response.code)
            dataJson.put("data", response.data?.toString())

            json.put("responseData", dataJson)

            StatisticLogger.log("PayOapsDownloadManager onResponse $response result $json")
        }

        override fun onResponse(response: Callback.Response) {
            Handler(Looper.getMainLooper()).post {
                dispatchResponse(response)
            }
        }
    }
}

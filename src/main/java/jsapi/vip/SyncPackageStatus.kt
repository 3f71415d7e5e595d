/*
 * Handles a bridge call that acts on a downloadable package chosen by a type string. Type 0 syncs
 * the package through DownloadManager and succeeds only if it is not installed. Types 1, 2 and 3
 * start, pause or cancel a download and also send a tracking report. handle unpacks the arguments
 * as JSON and passes them to syncPackage; anything thrown reaches notifyFailure with code 5000.
 * syncPackage answers each outcome through the callback with its own negative code, and
 * isPackageInstalled serves the type 0 check.
 */
package jsapi.vip

import android.content.Context
import android.content.pm.PackageManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.oplus.pay.opensdk.statistic.helper.StatisticLogger
import com.oplus.pay.opensdk.galvoza.manager.DownloadManager
import com.oplus.pay.opensdk.galvoza.manager.DownloadManager.DownloadResult
import com.oplus.web.container.comunication.jsapi.AbstractJsApi
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest
import org.json.JSONException
import org.json.JSONObject
import pay.track.TrackReporter

/**
 * Bridge API "syncPackageStatus" in the "pay" namespace. It drives GalvoZaManager by the "type"
 * argument, "0" to "3", and always answers through the callback.
 */
abstract class SyncPackageStatus : AbstractJsApi("pay", "syncPackageStatus") {
    override fun handle(fragment: JsApiRequest, apiArguments: JsApiParams, callback: JsApiCallback): Boolean {
        val proxy: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(fragment, apiArguments, callback), this, changeQuickRedirect, false, 7130, arrayOf<Class<*>?>(JsApiRequest::class.java, JsApiParams::class.java, JsApiCallback::class.java), Boolean::class.javaPrimitiveType)
        if (proxy.isSupported) {
            return proxy.result as Boolean
        }
        try {
            // A missing packageName or type makes getString throw before syncPackage's own try
            // block. Such a request therefore ends here with 5000 rather than -2.
            syncPackage(fragment, apiArguments.asJson(), callback)
        } catch (throwable: Throwable) {
            notifyFailure(callback, 5000, throwable.message)
        }
        // Returns true whether the request succeeded or failed; the outcome goes only through the
        // callback.
        return true
    }

    @Throws(JSONException::class)
    open fun syncPackage(fragment: JsApiRequest?, args: JSONObject?, callback: JsApiCallback?) {
        if (PatchProxy.proxy(arrayOf<Any?>(fragment, args, callback), this, changeQuickRedirect, false, 7131, arrayOf<Class<*>?>(JsApiRequest::class.java, JSONObject::class.java, JsApiCallback::class.java), Void.TYPE).isSupported) {
            return
        }
        // Falls back to an empty string when there is no activity. It is used only as the caller
        // field of the tracking reports.
        val callerPackage: String = fragment?.activity?.packageName ?: ""
        val context: Context? = fragment?.activity?.applicationContext
        val packageName: String? = args?.getString("packageName")
        val type: String? = args?.getString("type")
        // With the null fallback, trackData stays null when the key is absent and is passed on as
        // is.
        val trackData: String? = args?.optString("trackData", null)
        // Checked first, so a request without an activity gets -1 even if its arguments are also
        // bad.
        if (context == null) {
            callback?.onError(-1, "Context is null")
            return
        }
        // With a non-null args, getString throws for a missing key instead of returning null. This
        // check therefore only catches a null args.
        if (packageName == null || type == null) {
            callback?.onError(-2, "Invalid arguments")
            return
        }
        try {
            when (type) {
                "0" -> {
                    val galvoZaManager = DownloadManager
                    // fragment is non-null here because context was derived from it and checked
                    // above.
                    galvoZaManager.setFragment(fragment!!, packageName)
                    galvoZaManager.syncPackage(packageName)
                    // An installed package is reported as an error with -1, the same code as a
                    // missing context.
                    if (isPackageInstalled(fragment!!.activity!!.applicationContext, packageName)) {
                        callback?.onError(-1, "$packageName is installed")
                        return
                    }
                    callback?.onSuccess()
                    return
                }
                "1" -> {
                    val startResult = DownloadManager.startDownload(context, packageName, trackData)
                    // The report is sent whatever startDownload returned. The pause and cancel branches
                    // below do the same.
                    TrackReporter.reportStart(callerPackage, trackData)
                    // Only Success and Failure are matched. A result that is neither returns
                    // without calling the callback.
                    if (startResult is DownloadResult.Success) {
                        callback?.onSuccess()
                        return
                    }
                    if (startResult is DownloadResult.Failure) {
                        // Each action has its own failure code, -3 for start, -4 for pause and -5
                        // for cancel, carrying the manager's message.
                        callback?.onError(-3, startResult.message)
                    }
                    return
                }
                "2" -> {
                    val pauseResult = DownloadManager.pauseDownload(packageName)
                    TrackReporter.reportPause(callerPackage, trackData)
                    if (pauseResult is DownloadResult.Success) {
                        callback?.onSuccess()
                        return
                    }
                    if (pauseResult is DownloadResult.Failure) {
                        callback?.onError(-4, pauseResult.message)
                    }
                    return
                }
                "3" -> {
                    val cancelResult = DownloadManager.cancelDownload(packageName)
                    TrackReporter.reportCancel(callerPackage, trackData)
                    if (cancelResult is DownloadResult.Success) {
                        callback?.onSuccess()
                        return
                    }
                    if (cancelResult is DownloadResult.Failure) {
                        callback?.onError(-5, cancelResult.message)
                    }
                    return
                }
                else -> {
                }
            }
            // Reached only from the else branch, because every listed type returns inside its
            // block; for example, type "4" gets -6.
            callback?.onError(-6, "Invalid type")
        } catch (e: Exception) {
            // Covers exceptions from the manager calls and the tracking reports. Throwables that
            // are not Exceptions go up to handle's catch.
            callback?.onError(-7, "Failed to handle request: " + e.message)
        }
    }

    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        val proxy: PatchProxyResult = PatchProxy.proxy(arrayOf<Any?>(context, packageName), this, changeQuickRedirect, false, 7132, arrayOf<Class<*>?>(Context::class.java, String::class.java), Boolean::class.javaPrimitiveType)
        if (proxy.isSupported) {
            return proxy.result as Boolean
        }
        val packageManager: PackageManager? = context.packageManager
        // A null manager is logged and counted as not installed.
        if (packageManager == null) {
            StatisticLogger.log("SyncPackageStatusInterceptor PackageManager is null")
            return false
        }
        return try {
            // The returned info is discarded. Getting past this call means the package is present,
            // and NameNotFoundException means it is absent.
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            StatisticLogger.log("SyncPackageStatusInterceptor package is not installed")
            false
        }
    }

    companion object {
        // Hot-patch redirect hook used by the PatchProxy checks.
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

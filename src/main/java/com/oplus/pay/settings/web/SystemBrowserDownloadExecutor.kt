/*
 * Handles open_browser_download through the JsApiExecutor interface. It decodes the url argument,
 * builds a VIEW intent for it and hands that intent to MbaLauncher.launchMba. The launch callback
 * starts the intent on completion or forwards error codes to CallbackNotifier.
 */
package com.oplus.pay.settings.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.mba.CallbackNotifier
import com.oplus.pay.mba.MbaLauncher
import com.oplus.web.container.comunication.jsapi.JsApiExecutor
import com.heytap.webview.extension.jsapi.JsApi
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest

/**
 * 使用系统浏览器打开链接进行下载 的jsApi
 *
 */
@JsApi(method = "open_browser_download", product = "pay")
class SystemBrowserDownloadExecutor : JsApiExecutor {
    override fun execute(request: JsApiRequest?, params: JsApiParams?, callback: JsApiCallback?) {
        PayLogUtil.logError("SystemBrowserDownloadExecutor：$params")
        val url = params?.argument("url")
        // A null or empty url ends the call with error -1 before any intent is built.
        if (url.isNullOrEmpty()) {
            callback?.error(-1, "url is null ")
            return
        }
        // Success is reported once launchMba returns and does not depend on what the launch
        // callback later reports.
        request?.activity?.let { activity ->
            openInBrowser(activity, url)
            callback?.success()
        }
    }

    private fun openInBrowser(activity: Activity, url: String) {
        val newUrl = Uri.decode(url)
        val browser = Intent(Intent.ACTION_VIEW, Uri.parse(newUrl))
        browser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        MbaLauncher.launchMba(activity, "browser:", browser, null, SystemDownloadCallback(activity, browser))
    }

    /**
     * Holds the activity and the prepared intent, so the browser is started only when the launch
     * reports completion; failed() only logs.
     */
    private class SystemDownloadCallback(private val activity: Activity, private val intent: Intent) : MbaLauncher.LaunchCallback {
        override fun onComplete() {
            activity.startActivity(intent)
        }

        override fun failed() {
            PayLogUtil.logError("openBrowserApp#openOtherApp failed")
        }

        override fun onErrorCode(errorCode: Int, errorMsg: String?) {
            CallbackNotifier.notifyError(this, errorCode, errorMsg)
        }
    }
}

/*
 * Handles open_browser_download through the JsApiHandler interface. It takes the url from
 * ApiArguments and the activity from the fragment, then follows the same path as
 * SystemBrowserDownloadExecutor: decode, build a VIEW intent, and call launchMba with a callback.
 */
package com.oplus.pay.settings.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiHandler
import com.oplus.pay.basic.PayLogUtil
import com.oplus.pay.mba.CallbackNotifier
import com.oplus.pay.mba.MbaLauncher

/**
 * 在浏览器中打开链接进行下载 的jsApi
 *
 */
@JsApi(method = "open_browser_download", product = "pay")
class WebDownloadExecute : JsApiHandler {
    override fun handle(fragment: FragmentInterface?, arguments: ApiArguments?, callback: ApiCallback?) {
        PayLogUtil.logError("WebDownloadExecute：$arguments")
        val url = arguments?.argument("url")
        // A null or empty url fails with error -1. Otherwise success is sent right after the
        // launch call, provided the fragment has an activity.
        if (url.isNullOrEmpty()) {
            callback?.error(-1, "url is null ")
            return
        }
        if (fragment?.activity != null) {
            openInBrowser(fragment.activity!!, url)
            callback?.success()
        }
    }

    private fun openInBrowser(activity: Activity, url: String) {
        val newUrl = Uri.decode(url)
        val browser = Intent(Intent.ACTION_VIEW, Uri.parse(newUrl))
        browser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        MbaLauncher.launchMba(activity, "browser:", browser, null, DownloadCallback(activity, browser))
    }

    /**
     * onComplete starts the held intent from the held activity; onErrorCode passes this callback,
     * with the code and message, to CallbackNotifier.notifyError.
     */
    private class DownloadCallback(private val activity: Activity, private val intent: Intent) : MbaLauncher.LaunchCallback {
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

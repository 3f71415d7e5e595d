/*
 * Answers a web page's question of whether an installed app can handle a given app link or scheme
 * URL. The handler reads both URLs from the JS parameters. It rejects the call when both are empty
 * or no activity is available, and otherwise passes one URL to AppLinkResolver. Every outcome goes
 * back through the callback with an installed flag, so success and each failure share one result
 * shape.
 */
package com.oplus.pay.opensdk.web.jsapi

import androidx.annotation.Keep
import com.heytap.webview.extension.jsapi.JsApi
import com.oplus.pay.opensdk.web.util.LogUtil
import com.oplus.web.container.comunication.jsapi.BaseJsApiExecutor
import com.oplus.web.container.safe.model.HostSecurity
import com.oplus.web.container.safe.model.HostSecurityLevel
import app.webbridge.AppLinkResolver
import jsbridge.JsApiCallback
import jsbridge.JsApiParams
import jsbridge.JsApiRequest
import org.json.JSONException
import org.json.JSONObject

/**
 * CheckAppExistsByLink JS API Executor.
 *
 * This API checks if an app is installed based on a link (applink or scheme).
 * It uses AppLinkResolver to check app existence.
 */
@JsApi(
    method = "CheckAppExistsByLink",
    product = "pay"
)
@HostSecurity(level = HostSecurityLevel.HIGH)
@Keep
class CheckAppExistsByLinkExecute : BaseJsApiExecutor() {

    companion object {
        private const val APP_LINK_URL = "applinkUrl"
        private const val SCHEME_URL = "schemeUrl"
    }

    @Throws(JSONException::class)
    override fun handleJsApi(request: JsApiRequest?, params: JsApiParams?, callback: JsApiCallback?) {
        // Either key may be absent, and a null params leaves both values null, which the next
        // check treats as missing.
        val applinkUrl = params?.getString(APP_LINK_URL)
        val schemeUrl = params?.getString(SCHEME_URL)

        // At least one parameter must be provided
        if (applinkUrl.isNullOrEmpty() && schemeUrl.isNullOrEmpty()) {
            callback?.onError(
                -1,
                "applinkUrl and schemeUrl are both null",
                JSONObject().apply {
                    put("installed", false)
                    put("error", "missing parameters")
                }
            )
            LogUtil.e("CheckAppExistsByLink: applinkUrl and schemeUrl are both null")
            return
        }

        // The application context comes from the requesting activity, so a null request or
        // activity ends the call with an error carrying installed false.
        val context = request?.activity?.applicationContext
            ?: run {
                callback?.onError(
                    -1,
                    "CheckAppExistsByLink: context is null",
                    JSONObject().apply {
                        put("installed", false)
                        put("error", "context is null")
                    }
                )
                LogUtil.e("CheckAppExistsByLink: context is null")
                return
            }

        // Check app existence using AppLinkResolver
        val linkUrl = applinkUrl.takeIf { !it.isNullOrEmpty() } ?: schemeUrl ?: ""
        val linkType = if (!applinkUrl.isNullOrEmpty()) "applink" else "scheme"

        LogUtil.d("CheckAppExistsByLink: checking $linkType = $linkUrl")

        val resolveResult = AppLinkResolver.resolve(context, linkUrl)

        if (resolveResult.isInstalled) {
            LogUtil.d("CheckAppExistsByLink: app exists for $linkType, packageName=${resolveResult.packageName}")
            // Success callback - app is installed
            val resultData = JSONObject().apply {
                put("installed", true)
                // A resolved install without a package name still reports success, with an empty
                // packageName.
                put("packageName", resolveResult.packageName ?: "")
            }
            callback?.onSuccess(resultData)
        } else {
            // Error callback - app not installed
            callback?.onError(
                -1,
                "App not found for $linkType: $linkUrl",
                JSONObject().apply {
                    put("installed", false)
                    put("packageName", "")
                }
            )
            // A missing app is reported through onError with code -1 rather than onSuccess, so the
            // page must read the error path to learn that installed is false.
            LogUtil.e("CheckAppExistsByLink: app not found for $linkType")
        }
    }
}

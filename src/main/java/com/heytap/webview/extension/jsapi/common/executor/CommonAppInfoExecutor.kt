/*
 * Answers a JS API call with the host app's package name, version name and version code as
 * ApiCallback success data, reading them from the package manager for the app's own package.
 */
package com.heytap.webview.extension.jsapi.common.executor

import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiHandler
import org.json.JSONObject

@JsApi(method = "app_info")
public class CommonAppInfoExecutor : JsApiHandler {
    override fun handle(fragment: FragmentInterface, apiArguments: ApiArguments, apiCallback: ApiCallback) {
        val context = fragment.activity.applicationContext
        // longVersionCode puts the major part in the upper 32 bits above versionCode, so code 120
        // with no major part gives 120.
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        apiCallback.success(
            JSONObject().put("package_name", context.packageName)
                .put("version_name", info.versionName).put("version_code", info.longVersionCode)
        )
    }
}

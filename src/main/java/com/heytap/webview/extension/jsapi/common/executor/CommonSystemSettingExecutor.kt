/*
 * Starts the system settings screen from the calling page's activity and answers the JS API call
 * with an empty success.
 */
package com.heytap.webview.extension.jsapi.common.executor

import android.content.Intent
import android.provider.Settings
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiHandler

/** Opens the system settings screen. */
@JsApi(method = "system_setting")
public class CommonSystemSettingExecutor : JsApiHandler {
    override fun handle(fragment: FragmentInterface, apiArguments: ApiArguments, apiCallback: ApiCallback) {
        // FLAG_ACTIVITY_NEW_TASK opens settings in its own task; if startActivity throws, the call
        // ends before any answer is sent.
        fragment.activity.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // Success means only that the screen was started.
        apiCallback.success()
    }
}

/*
 * Handles the "call" JS API by opening the phone dialer with a number supplied by the page. handle
 * checks the argument, then dialNumber builds and starts the intent, and success is reported once
 * the activity has been launched.
 */
package com.heytap.webview.extension.jsapi.common.executor

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiHandler

@JsApi(method = "call")
public class CommonCallExecutor : JsApiHandler {
    private fun dialNumber(fragment: FragmentInterface, number: String) {
        // ACTION_DIAL only fills the number into the dialer, so the user still has to place the
        // call.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        fragment.activity.startActivity(intent)
    }

    override fun handle(
        fragment: FragmentInterface,
        apiArguments: ApiArguments,
        apiCallback: ApiCallback
    ) {
        val number = apiArguments.getString("number")
        // An empty or missing "number" is rejected with error code 2, and no dialer is opened.
        if (TextUtils.isEmpty(number)) {
            apiCallback.error(2, "illegal argument!")
            return
        }
        dialNumber(fragment, number)
        apiCallback.success()
    }
}

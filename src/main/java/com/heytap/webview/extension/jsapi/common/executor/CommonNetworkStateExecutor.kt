/*
 * Handles the "network_state" JS API. getNetworkType reads the active connection from
 * ConnectivityManager, and handle returns its label to the page as {"network_state": label}.
 */
package com.heytap.webview.extension.jsapi.common.executor

import android.content.Context
import android.net.ConnectivityManager
import android.text.TextUtils
import com.heytap.webview.extension.jsapi.ApiArguments
import com.heytap.webview.extension.jsapi.ApiCallback
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.heytap.webview.extension.jsapi.JsApi
import com.heytap.webview.extension.jsapi.JsApiHandler
import java.util.Locale
import org.json.JSONObject

@JsApi(method = "network_state")
public class CommonNetworkStateExecutor : JsApiHandler {

    private fun getNetworkType(context: Context): String {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // When there is no active network, the result is the literal "NO".
        val networkInfo = connectivityManager.activeNetworkInfo ?: return "NO"
        var typeName = networkInfo.typeName.uppercase(Locale.getDefault())
        // For mobile connections, non-empty extra info replaces the generic type name. For
        // example, a "MOBILE" connection with extra info "internet" is reported as "INTERNET".
        if ("MOBILE".equals(typeName, true)) {
            val extraInfo = networkInfo.extraInfo
            if (!TextUtils.isEmpty(extraInfo)) {
                typeName = extraInfo.uppercase(Locale.getDefault())
            }
        }
        return typeName
    }

    override fun handle(
        fragment: FragmentInterface,
        apiArguments: ApiArguments,
        apiCallback: ApiCallback
    ) {
        // The system service is looked up through the application context rather than through the
        // activity itself.
        val appContext = fragment.activity.applicationContext
        val networkType = getNetworkType(appContext)
        val networkJsonObject = JSONObject()
            .put("network_state", networkType)
        apiCallback.success(networkJsonObject)
    }
}

package webview

import android.net.http.SslError
import com.heytap.webpro.jsapi.JsApiTarget
import logging.FeatureFlags

/**
 * Both callbacks only log; neither touches the page or the load.
 */
class DefaultErrorHandler : WebErrorHandler {
    override fun onReceivedSslError(fragment: JsApiTarget, error: SslError) {
        FeatureFlags.log("DefaultErrorHandler", error.toString())
    }

    override fun onReceivedError(fragment: JsApiTarget, errorCode: Int, description: String) {
        FeatureFlags.log(
            "DefaultErrorHandler",
            "error-code: $errorCode, description: $description"
        )
    }
}

package webview

import android.net.http.SslError
import com.heytap.webpro.jsapi.JsApiTarget

/**
 * Receives SSL errors and general load errors for a page.
 */
interface WebErrorHandler {

    fun onReceivedSslError(fragment: JsApiTarget, error: SslError)

    fun onReceivedError(fragment: JsApiTarget, errorCode: Int, description: String)
}

/*
 * Callbacks for SSL errors and load errors raised while a web fragment loads content.
 */
package webview

import android.net.http.SslError
import com.heytap.webview.extension.jsapi.FragmentInterface

interface WebErrorHandler {

    fun onReceivedSslError(fragment: FragmentInterface, error: SslError)

    fun onReceivedError(fragment: FragmentInterface, errorCode: Int, description: String)
}

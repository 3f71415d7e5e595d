/*
 * Implements WebErrorHandler by only logging SSL and load errors under a fixed tag. Neither
 * callback touches the fragment.
 */
package webview

import android.net.http.SslError
import com.heytap.webview.extension.jsapi.FragmentInterface
import com.oplus.pay.basic.PayLogUtil

class DefaultErrorHandler : WebErrorHandler {
    override fun onReceivedSslError(fragment: FragmentInterface, error: SslError) {
        PayLogUtil.log("DefaultErrorHandler", error.toString())
    }

    /**
     * The code and description are joined into one message for the log.
     */
    override fun onReceivedError(fragment: FragmentInterface, errorCode: Int, description: String) {
        PayLogUtil.log(
            "DefaultErrorHandler",
            "error-code: $errorCode, description: $description"
        )
    }
}

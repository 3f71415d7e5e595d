/*
 * Web container fragment for payment pages that turns off WebView state saving and uses
 * PayWebCallbackDelegate as its state view adapter.
 */
package app.web2

import android.os.Bundle
import com.oplus.pay.web.ui.PayWebCallbackDelegate
import com.oplus.web.container.webview.core.StateViewAdapter
import com.oplus.web.container.webview.core.WebContainerFragment

internal class PayWebFragment : WebContainerFragment() {
    private var resumePending = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setWebViewSaveInstanceState(false)
    }

    override fun onCreateStateViewAdapter(): StateViewAdapter = PayWebCallbackDelegate(this)

    override fun onPause() {
        super.onPause()
        // Runs only on the first pause: webView?.onResume() is called after super.onPause(), and
        // the flag is cleared even when webView is null, so later pauses only run super.onPause().
        if (resumePending) {
            webView?.onResume()
            resumePending = false
        }
    }

    companion object FACTORY {
        fun newInstance(arguments: Bundle?): PayWebFragment {
            val fragment = PayWebFragment()
            if (arguments != null) {
                fragment.arguments = arguments
            }
            return fragment
        }
    }
}

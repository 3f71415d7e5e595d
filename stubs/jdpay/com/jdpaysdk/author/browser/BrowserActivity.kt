// Stand-in for the JD Pay SDK's cashier browser (com.jdpaysdk, not served). The real screen shows JD's
// web cashier; this one answers at once: cancelled (no result) unless a test sets [payResult], which
// comes back with result code 1005 in the "jdpay_Result" extra.
package com.jdpaysdk.author.browser

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class BrowserActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val result = payResult
        if (result == null) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_CODE, Intent().putExtra("jdpay_Result", result))
        }
        finish()
    }

    companion object {
        const val RESULT_CODE = 1005

        /** The JSON result the cashier hands back; null (cancelled) unless a test sets it. */
        @JvmStatic
        var payResult: String? = null
    }
}

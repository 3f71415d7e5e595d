// Stand-in for the JD Pay SDK's authorization client (ud.JdAuthClient, not served). The real client hands
// the order to the JD app or JD's web cashier; this one opens [Screen], which answers at once with result
// code 1024 and "jdpay_Result": cancelled unless a test sets [payResult].
package ud

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class JdAuthClient {
    fun authorize(activity: Activity, orderId: String, merchant: String, appId: String, signData: String, extraInfo: String?) {
        activity.startActivityForResult(Intent(activity, Screen::class.java).putExtra("orderId", orderId), RESULT_CODE)
    }

    class Screen : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setResult(RESULT_CODE, Intent().putExtra("jdpay_Result", payResult))
            finish()
        }
    }

    companion object {
        const val RESULT_CODE = 1024

        @JvmStatic
        var payResult = "{\"payStatus\":\"JDP_PAY_CANCEL\"}"
    }
}

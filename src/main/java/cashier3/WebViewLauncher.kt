/*
 * Opens WebViewActivity from the given activity, passing the title, payment URL and pay tag as
 * intent extras; a null title is sent as an empty string.
 */
package cashier3

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.oplus.pay.webview.ui.WebViewActivity

object WebViewLauncher {

    fun launch(payTag: String, activity: Activity, title: String?, payUrl: String) {
        val intent = Intent(activity, WebViewActivity::class.java)
        val bundle = Bundle().apply {
            putString("title", title ?: "")
            putString("payUrl", payUrl)
            putSerializable("pay_tag", payTag)
        }
        intent.putExtras(bundle)
        activity.startActivity(intent)
    }
}

// Stand-in for the UnionPay SDK entry (com.unionpay, not served). The real SDK opens the UnionPay
// app; here UPPayActivity stands for it and hands the result back through the caller's
// onActivityResult ("pay_result" extra). The answer is "cancel" unless a test sets [payResult].
package com.unionpay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

object UPPayAssistEx {
    /** Request code the caller's onActivityResult receives. */
    const val REQUEST_CODE = 10

    /** What the pay screen answers ("success", "fail" or "cancel"); only a test sets it. */
    @JvmStatic
    var payResult: String = "cancel"

    @JvmStatic
    fun startPay(activity: Activity, spId: String?, sysProvider: String?, tn: String?, mode: String?) {
        activity.startActivityForResult(
            Intent(activity, UPPayActivity::class.java).putExtra("tn", tn).putExtra("mode", mode),
            REQUEST_CODE
        )
    }

    @JvmStatic
    fun startSEPay(
        activity: Activity, spId: String?, sysProvider: String?, tn: String?, mode: String?, seType: String?
    ) {
        activity.startActivityForResult(
            Intent(activity, UPPayActivity::class.java).putExtra("tn", tn).putExtra("mode", mode)
                .putExtra("seType", seType),
            REQUEST_CODE
        )
    }

    /** The phone-pay (SE) query's error (code to text); null (default) answers with an SE wallet. */
    @JvmStatic
    var seError: Pair<String, String>? = null

    @JvmStatic
    fun getSEPayInfo(context: Context, callback: UPQuerySEPayInfoCallback) {
        seError?.let { callback.onError("", "", it.first, it.second) } ?: callback.onResult("", "02", 0, Bundle())
    }
}

/** Stands for the UnionPay app's pay screen: it answers at once with [UPPayAssistEx.payResult]. */
class UPPayActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK, Intent().putExtra("pay_result", UPPayAssistEx.payResult))
        finish()
    }
}

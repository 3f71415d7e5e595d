/*
 * Handles the JS toast call. An empty message is rejected through JsApiResponse.invokeIllegal;
 * otherwise a toast is shown and callback.d() is called.
 */
package jsapi.toast

import android.text.TextUtils
import android.widget.Toast
import track.annotations.a_2
import com.heytap.webpro.jsapi.JsApiResponse
import com.heytap.webpro.jsapi.c_2
import com.heytap.webpro.jsapi.d_2
import com.heytap.webpro.jsapi.e_2
import com.heytap.webpro.jsapi.h_2

/**
 * js调用显示toast
 */
@a_2(method = "toast")
class ToastJsApi : d_2 {
    override fun execute(fragment: e_2, apiArguments: h_2, callback: c_2) {
        val message = apiArguments.d("message")
        if (TextUtils.isEmpty(message)) {
            JsApiResponse.invokeIllegal(callback, "message is empty!")
            return
        }
        val duration = apiArguments.e("duration", "SHORT")
        // Only "LONG" or "1" selects LENGTH_LONG. "SHORT", "0", "2" or any other string gives
        // LENGTH_SHORT.
        val decisionDuration: Int = when (duration) {
            "LONG", "1" -> Toast.LENGTH_LONG
            else -> Toast.LENGTH_SHORT
        }
        Toast.makeText(fragment.activity.applicationContext, message, decisionDuration).show()
        callback.d()
    }

    companion object
}

/*
 * Returns the parent HeaderProvider's headers plus paySDKVersion set to 30501, replacing any
 * inherited value.
 */
package jsapi.vip

import android.content.Context
import header.HeaderProvider

open class SdkVersionHeaders : HeaderProvider() {
    override fun getHeaders(context: Context): Map<String, String> {
        return super.getHeaders(context).toMutableMap().apply {
            put("paySDKVersion", "30501")
        }
    }
}

package interceptor

import android.content.Context
import org.json.JSONException
import org.json.JSONObject

/**
 * Adds the device headers that [buildDeviceHeaders] gives to every page a web container loads.
 */
abstract class BaseDeviceHeaderInterceptor {

    @Throws(JSONException::class)
    abstract fun buildDeviceHeaders(context: Context?, extra: String?): JSONObject

    fun headers(context: Context?): Map<String, String> {
        val json = runCatching { buildDeviceHeaders(context, null) }.getOrNull() ?: return emptyMap()
        return json.keys().asSequence().associateWith { json.optString(it) }
    }
}

/*
 * Loads, caches and refreshes SDK settings for each merchant and app, keyed by merchantId
 * concatenated with appId. Settings live in two layers: a JSON string in the dy_pay_settings
 * SharedPreferences and a parsed in-memory map. fetchSettings either reports a fresh cached copy
 * or posts a signed device and merchant body on a new thread. ConfCallback then writes the
 * returned sdk_conf_data and its update time to preferences and replaces the map entry, so later
 * getSettings calls see it.
 */
package sdkconfig

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.ss.android.dypay.base.DeviceIdProvider
import com.ss.android.dypay.base.DyPayBase
import com.ss.android.dypay.utils.DeviceInfo
import com.ss.android.dypay.utils.SignUtils
import org.json.JSONException
import org.json.JSONObject
import http.HttpCallback
import http.HttpTask

object SdkConfRepository {

    /**
     * Created lazily by getPrefs; it stays null while DyPayBase has no live context, so each call
     * tries again until one is available.
     */
    private var prefs: SharedPreferences? = null

    /**
     * Parsed settings by merchantId plus appId; a stored null does not stop getSettings from
     * rereading preferences on the next call.
     */
    private val cache: MutableMap<String, SdkSettings?> = LinkedHashMap()

    fun getPrefs(): SharedPreferences? {
        if (prefs == null) {
            val context = DyPayBase.contextRef?.get()
            prefs =
                context?.getSharedPreferences("dy_pay_settings", Context.MODE_PRIVATE)
        }
        return prefs
    }

    /**
     * Returns the in-memory entry, or else parses the stored JSON string; a missing entry or
     * malformed JSON yields null.
     */
    fun getSettings(merchantId: String, appId: String): SdkSettings? {
        val key = merchantId + appId
        var settings = cache[key]
        if (settings == null) {
            val settingStr = getPrefs()?.getString("${merchantId}${appId}sdk_conf_info", null)
            settings = settingStr?.let {
                try {
                    SdkSettings.parse(JSONObject(it))
                } catch (e: JSONException) {
                    null
                }
            }
            cache[key] = settings
        }
        return settings
    }

    private class ConfCallback(
        private val reqParams: ConfRequest, private val onResult: ((boolean: Boolean) -> Unit)?
    ) : HttpCallback {
        /**
         * Stores sdk_conf_data only when it is present and swallows any exception; onResult
         * receives true whenever onSuccess runs, whether or not anything was stored.
         */
        override fun onSuccess(response: String) {
            val merchantId = reqParams.merchantId
            val appId = reqParams.appId
            try {
                val obj = JSONObject(response)
                if (obj.optString("") == "") {
                    obj.optJSONObject("sdk_conf_data")?.let {
                        getPrefs()?.edit()
                            ?.putString(merchantId + appId + "sdk_conf_info", it.toString())
                            ?.apply()
                        getPrefs()?.edit()?.putLong(
                            merchantId + appId + "last_update_time",
                            System.currentTimeMillis()
                        )?.apply()
                        cache[merchantId + appId] = SdkSettings.parse(it)
                    }
                }
            } catch (e: java.lang.Exception) {
            }

            onResult?.invoke(true)
        }

        override fun onFailure(msg: String) {
            onResult?.invoke(false)
        }
    }


    fun fetchSettings(
        context: Context,
        reqParams: ConfRequest,
        cache: Boolean,
        onResult: ((boolean: Boolean) -> Unit)?
    ) {
        // A missing timestamp reads as 0, so the age is huge and a fetch follows. Example:
        // cacheTimeout 600 reuses a copy younger than 600000 ms; with no parsed settings the
        // window is 3600 s, and a cacheTimeout of 0 never reuses the copy.
        if (cache) {
            val lastUpdateTime =
                getPrefs()?.getLong(reqParams.merchantId + reqParams.appId + "last_update_time", 0L) ?: 0L
            val settings = getSettings(reqParams.merchantId, reqParams.appId)
            val timeout = settings?.cacheTimeout ?: (3600)
            if (System.currentTimeMillis() - lastUpdateTime < timeout * 1000L) {
                // Reports success synchronously on the caller's thread, while the network path
                // returns before onResult runs.
                onResult?.invoke(true)
                return
            }
        }

        // Seconds, not milliseconds; the same value is signed together with the merchant id and
        // sent as timestamp.
        val time = System.currentTimeMillis() / 1000;
        val sign = SignUtils.sign(reqParams.merchantId + time)

        val reqParam = JSONObject()

        val deviceInfo = JSONObject()
        try {
            deviceInfo.put("platform", "android")

            DeviceInfo.let {
                deviceInfo.put("device_type", Build.MODEL ?: "")
                deviceInfo.put("os_version", Build.VERSION.SDK_INT.toString())
                deviceInfo.put("brand", Build.BRAND ?: "")
                // Width and height are joined with no separator, so 1080 and 2400 give 10802400.
                deviceInfo.put(
                    "resolution",
                    "${it.getScreenSize(context).x}${it.getScreenSize(context).y}"
                )
                deviceInfo.put("device_id", DeviceIdProvider.getDeviceId())
                deviceInfo.put(
                    "",
                    if (it.isImeiAvailable()) it.getImei() ?: "" else (if (it.isOaidAvailable()) it.getOaid()
                        ?: "" else "")
                )
            }
        } catch (e: JSONException) {
        }

        reqParam.put("device_info", deviceInfo)
        reqParam.put("merchant_id", reqParams.merchantId)
        reqParam.put("app_id", reqParams.appId)
        reqParam.put("package_name", DyPayBase.contextRef?.get()?.packageName ?: "")
        reqParam.put("sdk_version", "1.0.9")
        reqParam.put("timestamp", time.toString())
        reqParam.put("sign", sign)
        reqParam.put("prepayid", reqParams.prepayId)
        if (reqParams.scene != null) {
            reqParam.put("scene", reqParams.scene)
        }

        val postStr = reqParam.toString()
        val callback = ConfCallback(reqParams, onResult)
        // The request runs on a fresh thread, so fetchSettings returns at once and the result
        // arrives later through ConfCallback.
        Thread(
            HttpTask(
                "https://cashier.obritro.com/bytepay/cashdesk_conf/v1/open_sdk_conf_query",
                null,
                postStr,
                callback
            )
        ).start()
    }

}

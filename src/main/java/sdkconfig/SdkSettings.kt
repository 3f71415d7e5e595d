/*
 * Describes SDK settings parsed from a server JSON object: cache timeout, login option,
 * interception, loading page, uninstall fallback and the raw opt_settings object. parse builds
 * each nested holder only when its object is present, then derives an SdkOptions from opt_settings
 * and assigns it to options. buildCacheKey flattens opt_settings into one string and memoizes it
 * in cacheKey.
 */
package sdkconfig

import org.json.JSONException
import org.json.JSONObject

class SdkSettings(
    val cacheTimeout: Int, //sdk本地配置缓存时长(秒)
    val loginOpt: Int,
    val interceptConf: CoinItem?,
    val loadingStyle: LoadingStyle?,
    val uninstallHandle: UninstallHandle?,
    val optSettings: JSONObject?
) {

    /**
     * Replaced by parse when opt_settings exists; otherwise it keeps a default SdkOptions.
     */
    var options: SdkOptions = SdkOptions()

    private var cacheKey: String = ""

    //由opt_settings拼接成 key_value#key_value 形式，首次计算后缓存
    fun buildCacheKey(): String {
        // An empty result is not memoized, so settings whose opt_settings has no keys rebuild the
        // string on every call.
        if (cacheKey.isEmpty()) {
            var key = StringBuilder()
            optSettings?.let { settings ->
                settings.keys()?.let { keys ->
                    while (keys.hasNext()) {
                        val k = keys.next()
                        // Example: {"a":1,"b":"x"} appends a_1#b_x#, and the trailing # is removed
                        // next; the order follows JSONObject key iteration.
                        key.append(k).append("_").append(settings.opt(k)).append("#")
                    }
                }
            }
            if (key.isNotEmpty()) {
                key.deleteCharAt(key.length - 1)
            }
            cacheKey = key.toString()
        }
        return cacheKey
    }

    companion object SdkSettingsParser {
        fun parse(obj: JSONObject): SdkSettings? {
            try {
                // A missing timeout becomes 0, which makes fetchSettings skip the cached copy;
                // login_opt defaults to 1.
                val cacheTimeout = obj.optInt("settings_cache_timeout")
                val loginOpt = obj.optInt("login_opt", 1)
                // 拦截配置
                val interceptObj = obj.optJSONObject("intercept_conf")
                val interceptConf: CoinItem? = interceptObj?.let {
                    try {
                        // Only duplicated_order_time is read into CoinItem; a missing value
                        // becomes 0.
                        CoinItem(it.optInt("duplicated_order_time"))
                    } catch (e: JSONException) {
                        null
                    }
                }
                // sdk加载页样式
                val loadingObj = obj.optJSONObject("sdk_loading_style")
                val loadingStyle: LoadingStyle? = loadingObj?.let {
                    try {
                        val timeout = it.optLong("loading_timeout")
                        val iconUrl = it.optString("loading_icon_url")
                        val iconGifUrl = it.optString("loading_icon_gif_url")
                        val mainTitle = it.optString("loading_main_title")
                        val subTitle = it.optString("loading_sub_title")
                        LoadingStyle(timeout, iconUrl, iconGifUrl, mainTitle, subTitle)
                    } catch (e: JSONException) {
                        null
                    }
                }
                // app未安装时回退配置
                val uninstallObj = obj.optJSONObject("app_uninstalled_handle")
                val uninstallHandle: UninstallHandle? = uninstallObj?.let {
                    try {
                        val needHandle = it.optInt("need_handle")
                        val h5FallbackUrl = it.optString("h5_fallback_url")
                        UninstallHandle(needHandle, h5FallbackUrl)
                    } catch (e: JSONException) {
                        null
                    }
                }
                // 其他配置
                val optObj = obj.optJSONObject("opt_settings")
                // The settings object exists before the flags are read, so a JSONException while
                // reading them still returns it with default options.
                val settings = SdkSettings(
                    cacheTimeout, loginOpt, interceptConf, loadingStyle, uninstallHandle, optObj
                )
                optObj?.let {
                    try {
                        // Flags are true only for the string "1"; enable_opt_call and
                        // try_continue_pay are true when absent but false for any other present
                        // value, such as "0" or "true".
                        val uesExplicit = it.optString("ues_explicit_intent") == "1"
                        val disableBackPressed = it.optString("disable_back_pressed") == "1"
                        val enableOptCall =
                            if (it.has("enable_opt_call")) it.optString("enable_opt_call") == "1" else true
                        val tryContinuePay =
                            if (it.has("try_continue_pay")) it.optString("try_continue_pay") == "1" else true
                        val enableFailcheck = it.optString("enable_fail_check") == "1"
                        val enableActivityMonitor = it.optString("enable_activity_monitor") == "1"
                        settings.options = SdkOptions().apply {
                            this.useExplicitIntent = uesExplicit
                            this.disableBackPressed = disableBackPressed
                            this.enableOptCall = enableOptCall
                            this.enableFailCheck = enableFailcheck
                            this.tryContinuePay = tryContinuePay
                            this.enableActivityMonitor = enableActivityMonitor
                        }
                    } catch (e: JSONException) {
                    }
                }
                return settings
            } catch (e: JSONException) {
            }
            // Null is returned only when a JSONException reaches the outer catch.
            return null
        }
    }
}

/*
 * Works out the type of the active connection by reading ConnectivityManager from the application
 * context each time it is accessed, so the result is never cached.
 */
package app.network2

import android.content.Context
import android.net.ConnectivityManager
import com.oplus.pay.basic.AppContext

/**
 * 网络类型工具类
 */
object NetworkInfoHelper {
    /**
     * 获取当前网络类型
     * @return String NetworkType类型
     */
    val networkType: String
        get() {
            val connectivityManager = AppContext.requiredContext.getSystemService(
                Context.CONNECTIVITY_SERVICE
            ) as ConnectivityManager
            // When there is no active network, the getter stops here and returns "Unknown".
            val networkInfo =
                connectivityManager.activeNetworkInfo ?: return "Unknown"
            // Only Wi-Fi and mobile get a name; any other transport type gives an empty string,
            // which is not the same as "Unknown".
            val netType = if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                "WiFi"
            } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                "Mobile"
            } else {
                ""
            }
            return netType
        }
}

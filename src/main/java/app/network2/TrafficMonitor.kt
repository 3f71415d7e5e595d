/*
 * Reports this app's received and sent traffic in kilobytes. Each getter looks up the app's uid
 * through PackageManager and converts the byte count that TrafficStats gives for that uid.
 */
package app.network2

import android.net.TrafficStats
import com.oplus.pay.basic.AppContext

/**
 * 网络流量检测
 */
object TrafficMonitor {

    /**
     * 获取当前应用的 uid
     */
    private fun getAppUid(): Int {
        return try {
            AppContext.requiredContext.packageManager.getApplicationInfo(
                AppContext.requiredContext.packageName,
                0
            ).uid
        } catch (e: Exception) {
            e.printStackTrace()
            // If the lookup fails, the uid falls back to 0, and the getters query TrafficStats
            // with 0 as it is.
            0
        }
    }

    /**
     * 获取Rx流量
     */
    val rxKilobytes: Long
        get() {
            val uid = getAppUid()
            val rx = TrafficStats.getUidRxBytes(uid)
            // An UNSUPPORTED result becomes 0. The bytes are then floor-divided by 1024, so 5000
            // bytes gives 4.
            return (if (rx == TrafficStats.UNSUPPORTED.toLong()) 0L else rx) / 1024
        }

    /**
     * 获取Tx流量
     */
    val txKilobytes: Long
        get() {
            val uid = getAppUid()
            val tx = TrafficStats.getUidTxBytes(uid)
            return (if (tx == TrafficStats.UNSUPPORTED.toLong()) 0L else tx) / 1024
        }
}

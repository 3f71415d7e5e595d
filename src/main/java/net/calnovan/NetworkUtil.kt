/*
 * Reports whether the device has a usable network by asking the application's ConnectivityManager
 * for its active network info. It answers false when there is no active network or when the lookup
 * throws.
 */
package net.calnovan

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import analytics.AnalyticsHub

object NetworkUtil {
    private fun getConnectivityManager(appContext: Context): ConnectivityManager {
        val connectivityManager =
            appContext.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager
    }

    @SuppressLint("MissingPermission")
    fun isNetworkAvailable(context: Context): Boolean {
        return try {
            val cm = getConnectivityManager(context)
            if (cm.activeNetworkInfo != null) {
                cm.activeNetworkInfo!!.isAvailable
            } else {
                false
            }
        } catch (e: Exception) {
            // Any exception, not only a specific one, is logged and turned into false.
            AnalyticsHub.getLogger().e("NetworkUtil", "check is net connect failed!", e)
            false
        }
    }

}

/*
 * Answers whether a network is available by asking ConnectivityManager for the active network
 * info.
 */
package network

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {


    @SuppressLint("MissingPermission")
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        // Any non-null active network counts, whatever its connection state.
        return info != null
    }


    fun getNetworkName(context: Context): String {

        return ""
    }
}

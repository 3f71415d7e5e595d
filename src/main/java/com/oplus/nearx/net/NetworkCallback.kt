package com.oplus.nearx.net

/**
 * Tells the cloud-config client whether the network may be used; the default always allows it.
 */
interface NetworkCallback {
    fun isNetworkAvailable(): Boolean

    companion object {
        @JvmStatic
        fun default(): NetworkCallback = object : NetworkCallback {
            override fun isNetworkAvailable(): Boolean = true
        }
    }
}

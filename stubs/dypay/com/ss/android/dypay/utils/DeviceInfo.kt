// Stand-in for the Douyin pay SDK's device facts (com.ss.android.dypay, not served): screen size from
// the display metrics; no IMEI or OAID is available to an app here.
package com.ss.android.dypay.utils

import android.content.Context
import android.graphics.Point

object DeviceInfo {
    @JvmStatic
    fun getScreenSize(context: Context?): Point {
        val metrics = context?.resources?.displayMetrics ?: return Point()
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    @JvmStatic
    fun isImeiAvailable(): Boolean = false

    @JvmStatic
    fun getImei(): String? = null

    @JvmStatic
    fun isOaidAvailable(): Boolean = false

    @JvmStatic
    fun getOaid(): String? = null
}

/*
 * Extends the base request parameters with the device region and the app's version name.
 */
package com.oplus.pay.web.interceptors

import android.content.Context
import android.content.pm.PackageManager
import com.oplus.pay.basic.util.os.PhoneSystemHelper
import interceptor.BaseExtraParamsInterceptor

/**
 * 额外的请求参数
 */
class ExtraParamsInterceptor : BaseExtraParamsInterceptor() {
    private fun getVersionName(context: Context?) : String {
        return try {
            // Falls back to "Unknown" when the context is null, the package lookup fails, or
            // versionName is null.
            context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName ?: "Unknown"
        } catch (e: PackageManager.NameNotFoundException) {
            "Unknown"
        }
    }

    override fun getExtraParams(context: Context?): MutableMap<String, String> {
        val extraParams = super.getExtraParams(context)
        val deviceRegion = PhoneSystemHelper.currentRegion
        // The base map is copied into a new one, and the two keys added afterwards override any
        // entries of the same name from it.
        return mutableMapOf<String, String>().apply {
            putAll(extraParams)
            put("deviceRegion", deviceRegion)
            put("versionName", getVersionName(context))
        }
    }


}

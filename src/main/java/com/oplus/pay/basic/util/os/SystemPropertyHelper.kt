/*
 * Reads Android system properties, preferring a platform wrapper on Atlas hosts above API 33 and
 * otherwise reflecting on the hidden android.os.SystemProperties.get(String, String).
 */
package com.oplus.pay.basic.util.os

import android.annotation.SuppressLint
import android.os.Build
import android.util.Log
import app.appinfo.AppInfo
import com.oplus.pay.basic.AppContext
import com.oplus.wrapper.os.SystemProperties

@SuppressLint("PrivateApi")
fun getSystemProperty(key: String, defaultValue: String = ""): String {
    // Kept as the result when the reflective read fails.
    var s = defaultValue
    if (isAtlasHostAboveApi33()) {
        try {
            // If the wrapper throws, the error is logged and the reflective path below is tried
            // instead.
            return SystemProperties.get(key, defaultValue)
        } catch (it: Throwable) {
            Log.e("SystemProperties", it.toString())
        }
    }
    // 回退到通过反射调用隐藏的 android.os.SystemProperties
    try {
        val cl = Class.forName("android.os.SystemProperties")
        val method = cl.getDeclaredMethod("get", *arrayOf<Class<*>>(String::class.java, String::class.java))
        s = method.invoke(null, *arrayOf<Any>(key, defaultValue)) as String
    } catch (it: Throwable) {
        Log.e("SystemProperties", it.toString())
    }
    return s
}

private fun isAtlasHostAboveApi33(): Boolean {
    val platform = AppInfo.getMetaDataValue(AppContext.getAppContext(), "HOST_PLATFORM")

    // The platform meta-data match ignores case, and the SDK test is strict, so API 33 itself uses
    // reflection only.
    return "ATLAS".equals(platform, true) && Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU
}

/*
 * Reads an Android system property by key and returns an empty string when the property is unset
 * or cannot be read.
 */
package com.oplus.pay.opensdk.galvoza.util

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

open class SystemPropertyReader {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        @JvmStatic
        fun getSystemProperty(key: String): String {
            val patchResult: PatchProxyResult = PatchProxy.proxy(arrayOf<Any>(key), null, changeQuickRedirect, true, 7063, arrayOf<Class<*>>(String::class.java), String::class.java)
            if (patchResult.isSupported) {
                return (patchResult.result as String)
            }
            // android.os.SystemProperties is not part of the public SDK, so get(key, default) is
            // reached by reflection with "" as the default. Any Throwable, such as a missing class
            // or method, also yields "".
            return try {
                val cls = Class.forName("android.os.SystemProperties")
                val method = cls.getDeclaredMethod("get", String::class.java, String::class.java)
                method.invoke(null, key, "") as String
            } catch (e: Throwable) {
                ""
            }
        }
    }
}

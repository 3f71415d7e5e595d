// Stand-in for the cloud-config SDK's system property reader (com.heytap.nearx.cloudconfig.device,
// not served): reads android.os.SystemProperties, which the app can't link to directly.
package com.heytap.nearx.cloudconfig.device

object SystemPropHelper {
    @JvmStatic
    fun get(key: String): String? = runCatching {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, key) as String?
    }.getOrNull()?.takeIf { it.isNotEmpty() }

    @JvmStatic
    fun getOrDefault(key: String, default: String): String = get(key) ?: default
}

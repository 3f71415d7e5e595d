/*
 * Supplies host and URL strings for network routing under its ARouter path. Each method first
 * gives a Robust patch the chance to replace its result. When no patch handles the call, both
 * methods pick a host from the build type string alone.
 */
package app.pay.router

import com.alibaba.android.arouter.facade.annotation.Route
import app.router.base.NetworkProviderBase
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

@Route(path = "/NetRouterCn/provider")
class NetRouterProvider : NetworkProviderBase() {

    override fun resolveHost(buildTypes: String): String {
        // PatchProxy.proxy consults changeQuickRedirect. While that is null or the patch declines,
        // isSupported is false and the built-in mapping below runs.
        val currentPatch =
            PatchProxy.proxy(
                arrayOf<Any?>(buildTypes),
                this,
                changeQuickRedirect,
                false,
                6344,
                arrayOf<Class<*>>(String::class.java),
                String::class.java
            )
        if (currentPatch.isSupported) {
            return currentPatch.result as String
        }
        // Only "gray" selects a distinct host, while "beta" and every other value fall through to
        // the same host.
        return when (buildTypes) {
            "gray" -> "https://pre-nativepay.payments.example"
            "beta" -> "https://nativepay.payments.example"
            else -> "https://nativepay.payments.example"
        }
    }

    override fun resolveUrl(buildTypes: String, countryCode: String): String {
        val currentPatch =
            PatchProxy.proxy(
                arrayOf<Any?>(buildTypes, countryCode),
                this,
                changeQuickRedirect,
                false,
                6345,
                arrayOf<Class<*>>(String::class.java, String::class.java),
                String::class.java
            )
        if (currentPatch.isSupported) {
            return currentPatch.result as String
        }
        // countryCode is passed to the patch but not used here, so the result equals resolveHost
        // for the same build type.
        return when (buildTypes) {
            "gray" -> "https://pre-nativepay.payments.example"
            "beta" -> "https://nativepay.payments.example"
            else -> "https://nativepay.payments.example"
        }
    }

    companion object {
        /** Robust 补丁入口 */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

package net2

import app.router.base.NetworkProviderBase
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Host of the debug build types (BUILD_TYPES debug, launcher, monkey): the pay server of this
 * machine, whose base URL the system property "pay.server.url" gives (the server stand-in sets it
 * when it starts).
 */
@Route(path = "/NetRouterDebug/provider")
class NetRouterDebugProvider : NetworkProviderBase() {

    private fun serverUrl(): String = System.getProperty(SERVER_URL_PROPERTY) ?: ""

    override fun resolveHost(host: String): String = serverUrl()

    override fun resolveUrl(host: String, path: String): String = serverUrl()

    /** Per-country base URL (NetworkHelper): one server for all countries. */
    override fun getCustomHeader(header: String): String = serverUrl()

    companion object {
        const val SERVER_URL_PROPERTY = "pay.server.url"
    }
}

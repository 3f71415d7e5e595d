package com.oplus.web.container.safe

import android.content.Context
import android.net.Uri
import com.oplus.web.container.safe.model.HostSecurityLevel
import org.json.JSONObject

/**
 * The hosts that web pages may call JS APIs from, with the level each is trusted at, read from
 * assets/webcontainer/host_security.json ({"hosts": {"host": "LEVEL"}}; a key starting with "."
 * matches that domain and its subdomains). A host not listed is NONE.
 */
object HostWhitelist {

    private const val FILE = "webcontainer/host_security.json"

    @Volatile
    private var levels: Map<String, HostSecurityLevel>? = null

    @JvmStatic
    fun levelOf(context: Context, url: String?): HostSecurityLevel {
        val host = url?.let { Uri.parse(it).host }?.lowercase() ?: return HostSecurityLevel.NONE
        val table = levels ?: load(context).also { levels = it }
        table[host]?.let { return it }
        return table.entries.firstOrNull { (key, _) -> key.startsWith(".") && (host.endsWith(key) || "." + host == key) }
            ?.value ?: HostSecurityLevel.NONE
    }

    private fun load(context: Context): Map<String, HostSecurityLevel> {
        val text = runCatching {
            context.applicationContext.assets.open(FILE).bufferedReader().use { it.readText() }
        }.getOrNull() ?: return emptyMap()
        val hosts = JSONObject(text).optJSONObject("hosts") ?: return emptyMap()
        val table = HashMap<String, HostSecurityLevel>()
        for (key in hosts.keys()) {
            table[key.lowercase()] = HostSecurityLevel.valueOf(hosts.getString(key))
        }
        return table
    }
}

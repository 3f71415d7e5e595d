// Stand-in for the offline-resource library's server answer (com.braratra.lanvidex.repository.core,
// not served): a code, a message and the data, as Gson reads them.
package com.braratra.lanvidex.repository.core

import com.google.gson.Gson
import org.json.JSONObject

class LanviDexCoreResponse<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null

    fun toJsonObject(): JSONObject? = runCatching { JSONObject(Gson().toJson(this)) }.getOrNull()
}

// Stand-in for the tracking SDK's app config record (com.oplus.nearx.track.internal.storage.db.common
// .entity, not served): an app's channel and custom event head, stored per app id and passed between
// processes as JSON.
package com.oplus.nearx.track.internal.storage.db.common.entity

import org.json.JSONObject

class AppConfig(
    @JvmField var appId: Long = 0L,
    @JvmField var customHead: String = "",
    @JvmField var channel: String = "",
) {
    companion object {
        @JvmStatic
        fun toJson(config: AppConfig): JSONObject = JSONObject()
            .put("appId", config.appId)
            .put("customHead", config.customHead)
            .put("channel", config.channel)

        @JvmStatic
        fun fromJson(json: String): AppConfig? = runCatching {
            val o = JSONObject(json)
            AppConfig(o.getLong("appId"), o.optString("customHead"), o.optString("channel"))
        }.getOrNull()
    }
}

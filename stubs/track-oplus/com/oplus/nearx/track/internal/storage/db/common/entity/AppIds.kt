// Stand-in for the tracking SDK's app id record (com.oplus.nearx.track.internal.storage.db.common
// .entity, not served): an app that tracks, with when it was first and last seen; passed between
// processes as JSON.
package com.oplus.nearx.track.internal.storage.db.common.entity

import org.json.JSONObject

class AppIds(
    @JvmField var appId: Long = 0L,
    @JvmField var createTime: Long = 0L,
    @JvmField var updateTime: Long = 0L,
) {
    companion object {
        @JvmStatic
        fun toJson(ids: AppIds): JSONObject = JSONObject()
            .put("appId", ids.appId)
            .put("createTime", ids.createTime)
            .put("updateTime", ids.updateTime)

        @JvmStatic
        fun fromJson(json: String): AppIds? = runCatching {
            val o = JSONObject(json)
            AppIds(o.getLong("appId"), o.optLong("createTime"), o.optLong("updateTime"))
        }.getOrNull()
    }
}

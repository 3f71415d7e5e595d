// Stand-in for the tracking SDK's stat event builder (package `stat`, not served): commit() records the event in
// the tree's track storage (TrackApi) under the app id the tracking SDK was started with.
package stat

import com.heytap.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.TrackApi

class StatEvent {
    class Builder private constructor(private val eventId: String, private val eventName: String) {
        private val values = HashMap<String, String>()

        fun put(key: String, value: Any?) = apply { if (value != null) values[key] = value.toString() }

        fun commit() = TrackApi.getInstance(GlobalConfigHelper.apkBuildInfo.appId.toLong()).H(eventId, eventName, values)

        companion object {
            @JvmStatic
            fun create(eventId: String, eventName: String) = Builder(eventId, eventName)
        }
    }
}

/*
 * Sends network request and error reports to AutoTrace uploads, each tagged with the same fixed
 * category ID and log tag. Any exception is logged rather than thrown.
 */
package net.evlato

import com.alibaba.android.arouter.facade.annotation.Route
import com.oplus.pay.basic.PayLogUtil
import com.platform.usercenter.trace.rumtime.AutoTrace
import app.router.base.AnalyticsProvider

@Route(path = "/NetRouterStatistics/provider")
class NetRouterStatisticsProvider: AnalyticsProvider() {

    private fun uploadEvent(
        eventId: String,
        map: Map<String, String>
    ) {
        // Copies the caller's map so the added keys never change it. The event_id, categoryId and
        // log_tag entries overwrite any caller entries with the same keys.
        val data: MutableMap<String, String> = HashMap(map)
        data["event_id"] = eventId
        data["categoryId"] = "2015101"
        data["log_tag"] = "2015101"
        AutoTrace.get().upload(data)
    }

    override fun reportEvent(countryCode: String, detailMap: HashMap<String, String>) {
        kotlin.runCatching {
            uploadEvent("event_id_net_request", detailMap)
        }.onFailure {
            PayLogUtil.logError(it.message.toString())
        }
    }

    override fun reportError(countryCode: String, detailMap: HashMap<String, String>) {
        try {
            // Removes msg from the caller's own map, not from a copy, before the upload.
            detailMap.remove("msg")
            uploadEvent("event_id_net_response_success", detailMap)
        } catch (e: Exception) {
            PayLogUtil.logError(e.message.toString())
        }
    }
}

/*
 * Routes traced maps to TraceUploader, choosing the GalvoZa or general report by sdkType; maps
 * without an event_id are dropped.
 */
package app.tracing

import com.platform.usercenter.trace.rumtime.IUploadFactory

class EventUploader : IUploadFactory {
    override fun upload(updateMap: Map<String, String>) {
        val sdkType: String? = updateMap.get("sdkType")
        val eventId: String? = updateMap.get("event_id")

        // A null sdkType compares false here, so it goes to reportEvent.
        var isGalvoZaEvent = sdkType.equals("_GalvoZa", ignoreCase = true)


        if (isGalvoZaEvent) {
            eventId?.let {
                TraceUploader.reportGalvoZaEvent(it, updateMap)
            }
        } else {
            eventId?.let {
                TraceUploader.reportEvent(it, updateMap)
            }
        }
    }
}

/*
 * Sends payment and app-download events to TraceUploader, one upload per call. The three download
 * methods parse an optional data string into a TrackDataBean and send five of its fields along
 * with the package name. The other methods pass their arguments straight to a PaymentEvents
 * builder.
 */
package pay.track

import app.analytics.PaymentEvents
import app.tracing.TraceUploader
import com.oplus.pay.opensdk.galvoza.statistic.TrackDataBean

object TrackReporter {
    fun reportCancel(packageName: String, data: String?) {
        // The parse result is treated as nullable. When it is null, or when a field is null, each
        // of the five fields is sent as an empty string, while packageName is still sent.
        val bean = TrackDataBean.parse(data)
        TraceUploader.upload(
            PaymentEvents.adAppDownloadCancelEvent(
                bean?.stRequestId ?: "",
                bean?.taskId ?: "",
                bean?.traceId ?: "",
                bean?.appId ?: "",
                bean?.taskType ?: "",
                packageName
            )
        )
    }

    /**
     * Same steps as reportCancel, using the pause event builder.
     */
    fun reportPause(packageName: String, data: String?) {
        val bean = TrackDataBean.parse(data)
        TraceUploader.upload(
            PaymentEvents.adAppDownloadPauseEvent(
                bean?.stRequestId ?: "",
                bean?.taskId ?: "",
                bean?.traceId ?: "",
                bean?.appId ?: "",
                bean?.taskType ?: "",
                packageName
            )
        )
    }

    /**
     * Same steps as reportCancel, using the start event builder.
     */
    fun reportStart(packageName: String, data: String?) {
        val bean = TrackDataBean.parse(data)
        TraceUploader.upload(
            PaymentEvents.adAppDownloadStartEvent(
                bean?.stRequestId ?: "",
                bean?.taskId ?: "",
                bean?.traceId ?: "",
                bean?.appId ?: "",
                bean?.taskType ?: "",
                packageName
            )
        )
    }


    fun reportPackageEvent(packageName: String) {
        TraceUploader.upload(PaymentEvents.callWebviewEvent(packageName))
    }

    fun reportUserIds(guid: String, ouid: String) {
        TraceUploader.upload(PaymentEvents.guidOuidExposureEvent(guid, ouid))
    }

    fun reportResult(packageName: String, result: String) {
        TraceUploader.upload(PaymentEvents.invokePaySdkEvent(packageName, result))
    }
}

/*
 * Deferred end step for a duration event: when invoked, it asks NtpTimeProvider for a time and
 * adds one TrackBean with the event's type and id, that time and the string in jsonDataString. The
 * holder is read inside the callback, so the record gets whatever string it holds at that moment.
 */
package com.heytap.nearx.track.event

import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.common.ntp.NtpTimeProvider
import com.heytap.nearx.track.internal.record.TrackBean
import com.heytap.nearx.track.internal.record.TrackRecordManager
import kotlin.jvm.internal.Ref

class DurationTrackEventEndCommit2(
    private val event: DurationTrackEvent<*>,
    private val context: TrackContext,
    private val jsonDataString: Ref.ObjectRef<String>
) : Function0<Unit> {

    override fun invoke() {
        NtpTimeProvider
            .requestTime { time ->
                TrackRecordManager.addTrackRecord(
                    context,
                    TrackBean(
                        event.eventType,
                        event.eventId,
                        time,
                        jsonDataString.element
                    )
                )
            }
    }
}

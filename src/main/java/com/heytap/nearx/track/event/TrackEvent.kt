/*
 * Single-shot tracking event that collects key-value pairs in a JSONObject and, on commit, writes
 * one TrackBean through TrackRecordManager.
 */
package com.heytap.nearx.track.event

import com.heytap.nearx.track.TrackContext
import com.heytap.nearx.track.internal.common.ntp.NtpTimeProvider
import com.heytap.nearx.track.internal.record.TrackBean
import com.heytap.nearx.track.internal.record.TrackRecordManager
import com.heytap.nearx.track.internal.utils.TrackParseUtil
import org.json.JSONObject
import api.ITrackEvent
import target.AuthenticatorCallback
import util.Dispatcher

open class TrackEvent<T : ITrackEvent>(private val eventType: String, private val eventId: String) :
    ITrackEvent {
    private val data = JSONObject()

    override fun applyTarget(target: AuthenticatorCallback): T {
        TrackParseUtil.parseTarget(target, data)
        return this as T
    }

    // The record is stamped with the time supplied by NtpTimeProvider.
    override fun commit(context: TrackContext) {
        // The data is serialized inside the time callback, so values put after commit but before
        // the time arrives still end up in the record.
        Dispatcher.execute({
            NtpTimeProvider
                .requestTime {
                    TrackRecordManager.addTrackRecord(
                        context,
                        TrackBean(eventType, eventId, it, Dispatcher.toJsonString(data))
                    )
                }
        })
    }

    override fun put(key: String, o: Any?): T {
        // Null values are dropped rather than stored, so any earlier value for that key stays in
        // place.
        o?.apply { data.put(key, this) }
        return this as T
    }
}

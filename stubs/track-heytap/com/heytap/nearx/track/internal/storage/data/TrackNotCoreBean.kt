// Stand-in for the tracking SDK's stored event (com.heytap.nearx.track.internal.storage.data, not
// served): one row of the table of other events.
package com.heytap.nearx.track.internal.storage.data

import app.eventstore.EventRecord

class TrackNotCoreBean(
    override var _id: Long = 0L,
    override var sequenceId: String? = null,
    override var eventId: String? = null,
    override var eventType: String? = null,
    override var eventExtField: String? = null,
    override var eventTime: Long = 0L,
    override var sessionId: String? = null,
    override var eventInfo: String? = null,
    override var access: String? = null,
    override var uploadTryCount: Long = 0L,
    override var eventCount: Long = 0L,
    override var appVersion: String = "",
) : EventRecord

// Stand-in for the tracking SDK's upload account (com.heytap.nearx.track.internal.storage.data, not
// served): for one time window, how many uploads were posted, succeeded and failed, and why.
package com.heytap.nearx.track.internal.storage.data

class TrackAccountData(
    var _id: Long = 0L,
    var startTime: Long = 0L,
    var endTime: Long = 0L,
    var postCount: Long = 0L,
    var successRequestCount: Long = 0L,
    var failRequestCount: Long = 0L,
    var failRequestReason: String? = null,
)

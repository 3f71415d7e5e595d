// Stand-in for the tracking SDK's global upload settings (com.heytap.nearx.track.internal.cloudctrl.dao,
// not served): how many events, or how long, before an upload, and before accumulated counts are
// flushed.
package com.heytap.nearx.track.internal.cloudctrl.dao

data class GlobalConfig(
    var uploadCountThreshold: Int = 100,
    var uploadIntervalTime: Long = 2 * 60 * 1000L,
    var accumulateCount: Int = 20,
    var accumulateInterval: Long = 60 * 1000L,
)

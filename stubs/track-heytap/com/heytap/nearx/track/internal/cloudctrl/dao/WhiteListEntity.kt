// Stand-in for the tracking SDK's visual event rule (com.heytap.nearx.track.internal.cloudctrl.dao,
// not served): which view and operation make which event.
package com.heytap.nearx.track.internal.cloudctrl.dao

data class WhiteListEntity(
    var viewId: String = "",
    var operationId: String = "",
    var eventType: String = "",
    var eventId: String = "",
    var extend: String = "",
)

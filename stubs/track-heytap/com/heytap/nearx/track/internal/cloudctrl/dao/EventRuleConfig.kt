// Stand-in for the tracking SDK's event level rule (com.heytap.nearx.track.internal.cloudctrl.dao,
// not served), as a config entry gives it.
package com.heytap.nearx.track.internal.cloudctrl.dao

data class EventRuleConfig(
    var eventType: String = "",
    var eventId: String = "",
    var eventLevel: Int = 0,
)

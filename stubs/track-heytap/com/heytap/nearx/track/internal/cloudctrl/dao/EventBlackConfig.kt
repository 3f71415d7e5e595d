// Stand-in for the tracking SDK's event operator list (com.heytap.nearx.track.internal.cloudctrl.dao,
// not served), as a config entry gives it; [operationBlackList] is the operators' list as text.
package com.heytap.nearx.track.internal.cloudctrl.dao

data class EventBlackConfig(
    var eventType: String = "",
    var eventId: String = "",
    var operationBlackList: String = "",
)

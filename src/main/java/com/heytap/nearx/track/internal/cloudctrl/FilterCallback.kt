/*
 * Takes a fetched rule map and stores it on the service only when it is non-empty, so an empty
 * result keeps the earlier rules. It then resolves eventKey against that same map for the
 * observer.
 */
package com.heytap.nearx.track.internal.cloudctrl

import com.heytap.nearx.track.internal.cloudctrl.dao.WhiteListEntity
import com.heytap.nearx.track.internal.common.TimeoutObserver
import com.heytap.nearx.track.internal.utils.EventInfo

internal class FilterCallback(
        private val service: VisualWhiteEventRuleService,
        private val eventKey: String,
        private val observer: TimeoutObserver<EventInfo>) : (Map<String, WhiteListEntity>) -> Unit {

    override fun invoke(filter: Map<String, WhiteListEntity>) {
        if (filter.isNotEmpty()) service.ruleMap = filter
        service.notifyEventObserver(eventKey, filter, observer)
    }

}

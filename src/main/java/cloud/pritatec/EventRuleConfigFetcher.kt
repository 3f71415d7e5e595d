/*
 * Single-method interface turning a list of EventRuleConfig into an Observable of such lists.
 */
package cloud.pritatec

import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.track.internal.cloudctrl.dao.EventRuleConfig
import j9.c_2

fun interface EventRuleConfigFetcher {
    fun fetch(@c_2 localSnapshots: List<EventRuleConfig>): Observable<List<EventRuleConfig>>
}

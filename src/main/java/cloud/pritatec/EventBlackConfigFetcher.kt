/*
 * Single-method interface turning a list of EventBlackConfig into an Observable of such lists.
 */
package cloud.pritatec

import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.track.internal.cloudctrl.dao.EventBlackConfig
import j9.c_2

fun interface EventBlackConfigFetcher {
    fun fetch(@c_2 localSnapshots: List<EventBlackConfig>): Observable<List<EventBlackConfig>>
}

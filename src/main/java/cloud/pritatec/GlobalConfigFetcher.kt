/*
 * Single-method interface turning a GlobalConfig list into an Observable of such lists.
 */
package cloud.pritatec

import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.track.internal.cloudctrl.dao.GlobalConfig
import j9.c_2

fun interface GlobalConfigFetcher {
    fun fetch(@c_2 localSnapshots: List<GlobalConfig>): Observable<List<GlobalConfig>>
}

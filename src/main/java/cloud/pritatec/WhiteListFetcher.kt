/*
 * Single-method interface mapping string parameters to an Observable list of WhiteListEntity.
 */
package cloud.pritatec

import com.heytap.nearx.cloudconfig.observable.Observable
import com.heytap.nearx.track.internal.cloudctrl.dao.WhiteListEntity
import j9.g_2

fun interface WhiteListFetcher {
    fun fetch(@g_2 dynamicParams: Map<String, String>): Observable<List<WhiteListEntity>>
}

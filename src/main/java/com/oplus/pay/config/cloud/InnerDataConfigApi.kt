/*
 * Cloud config source C1005, whose first entry carries the JSON parsed into CloudConfigInfo.
 */
package com.oplus.pay.config.cloud

import cloudconfig.Config
import com.oplus.nearx.cloudconfig.observable.Observable

@Config(configCode = "C1005")
internal interface InnerDataConfigApi {

    fun getData(): Observable<List<InnerDataValueEntity>>
}

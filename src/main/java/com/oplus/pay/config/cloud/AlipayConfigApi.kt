/*
 * Cloud config source C1003, delivering key-value entries that CloudConfigHelper scans for the
 * logSwitch flag.
 */
package com.oplus.pay.config.cloud

import cloudconfig.Config
import com.oplus.nearx.cloudconfig.observable.Observable

/**
 * 说明：支付宝配置数据
 */
@Config(configCode = "C1003")
internal interface AlipayConfigApi {

    fun getData(): Observable<List<KayValueEntity>>
}

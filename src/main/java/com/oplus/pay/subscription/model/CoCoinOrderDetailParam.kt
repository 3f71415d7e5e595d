/*
 * Order-detail query parameters; countryCode stays mutable after construction.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep

@Keep
data class CoCoinOrderDetailParam(
    val processToken: String?,
    val serialNo:String?,
    val operateType:String?,
    var countryCode: String = ""
)

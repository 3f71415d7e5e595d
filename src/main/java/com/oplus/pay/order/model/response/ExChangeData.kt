/*
 * One source-to-destination currency rate; every field may be null.
 */
package com.oplus.pay.order.model.response

import androidx.annotation.Keep

@Keep
data class ExChangeData(
    val srcCurrency: String?,
    val dstCurrency: String?,
    val srcToDstRate: String?
)

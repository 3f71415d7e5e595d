/*
 * Plain holder for a process token, country code, load size and last record time.
 */
package com.oplus.pay.subscription.model

import androidx.annotation.Keep

/**
 * Only processToken can be reassigned after construction.
 */
@Keep
class Points(
    var processToken: String?,
    val countryCode: String,
    val loadSize: String?,
    val lastRecordTime: String?
)

/*
 * Groups four non-null strings and an integer version; unlike the other two classes, it is not
 * Parcelable.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep

@Keep
data class Speaker(
    val page: String,
    val content: String,
    val fromTime: String,
    val toTime : String,
    val speakerVersion :Int
)

/*
 * Wraps a non-null list of Speaker items, the payload that fetchSpeakers delivers.
 */
package com.oplus.pay.config.model.response

import androidx.annotation.Keep

@Keep
data class SpeakerInfo(
    val speakerList:List<Speaker>
)

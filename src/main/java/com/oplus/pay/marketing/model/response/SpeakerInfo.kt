/*
 * Wraps a nullable speaker list; equality and hashing delegate to that list, and a null list
 * hashes to 0.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep

@Keep
data class SpeakerInfo(
    val speakerList: List<SpeakerItem>?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SpeakerInfo) return false

        if (speakerList != other.speakerList) return false

        return true
    }

    override fun hashCode(): Int {
        return speakerList?.hashCode() ?: 0
    }
}

/*
 * Holds an event's id and type; reading either before it is set throws.
 */
package com.heytap.nearx.track.event

open class DurationTrackEvent<T> {
    lateinit var eventId: String
    lateinit var eventType: String

    companion object
}

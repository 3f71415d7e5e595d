/*
 * Holds one tracked event, with defaults that fill in the count (1), the current session id, the
 * CORE_DATA level and a fresh random sequence id at construction. Equality, hashing and the string
 * form all use the same eight fields, so two beans match only when every field agrees, the
 * sequence id included.
 */
package com.heytap.nearx.track.internal.record

import com.heytap.nearx.track.internal.cloudctrl.EventLevel
import com.heytap.nearx.track.internal.common.content.SessionIdProvider
import java.util.UUID

/**
 * A TrackBean
 */
internal class TrackBean(
    /**
     * track bus event type
     */
    val eventType: String,
    /**
     * track bus eventId
     */
    val eventId: String,
    /**
     * track business event time
     */
    val eventTime: Long,
    /**
     * track business event data
     */
    val eventInfo: String,
    /**
     * track bus eventCount
     */
    val eventCount: Long = 1L,
    /**
     * session Id
     */
    val sessionId: String = SessionIdProvider.instance.sessionId(),
    /**
     * event level type
     */
    var eventLevel: EventLevel = EventLevel.CORE_DATA,
    /**
     * sequenceId
     */
    val sequenceId: String = UUID.randomUUID().toString()
) {

    /**
     * Because sequenceId defaults to a new random UUID, two beans built from the same event
     * arguments without an explicit sequenceId compare unequal.
     */
    override fun equals(other: Any?) = if (this === other)
        true
    else other is TrackBean &&
            eventType == other.eventType && eventId == other.eventId && eventTime == other.eventTime && eventInfo == other.eventInfo && eventCount == other.eventCount &&
            sessionId == other.sessionId && eventLevel == other.eventLevel && sequenceId == other.sequenceId


    /**
     * Folds all eight fields that equals compares with multiplier 31, so equal beans hash alike;
     * since eventLevel is a var, reassigning it changes the hash of a bean already held in a
     * hash-based collection.
     */
    override fun hashCode(): Int {
        return ((((((eventType.hashCode() * 31 +
                eventId.hashCode()) * 31 +
                eventTime.hashCode()) * 31 +
                eventInfo.hashCode()) * 31 +
                eventCount.hashCode()) * 31 +
                sessionId.hashCode()) * 31 +
                eventLevel.hashCode()) * 31 +
                sequenceId.hashCode()
    }

    override fun toString(): String {
        return "TrackBean(eventType=$eventType, eventId=$eventId, eventTime=$eventTime, eventInfo=$eventInfo," +
                " eventCount=$eventCount, sessionId=$sessionId, eventLevel=$eventLevel, sequenceId=$sequenceId)"
    }
}

/*
 * Describes one stored event as mutable fields around a read-only _id, with non-null counters,
 * time and appVersion.
 */
package app.eventstore

interface EventRecord {
    val _id: Long
    var sequenceId: String?
    var eventId: String?
    var eventType: String?
    var eventExtField: String?
    var eventTime: Long
    var sessionId: String?
    var eventInfo: String?
    var access: String?
    var uploadTryCount: Long
    var eventCount: Long
    var appVersion: String
}

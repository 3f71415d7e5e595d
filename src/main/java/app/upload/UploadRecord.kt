/*
 * Declares read-only properties for an upload record: an id, a sequence id, an event time and two
 * counts.
 */
package app.upload

interface UploadRecord {
    val _id: Long
    val sequenceId: String
    val eventTime: Long
    val createNum: Long
    val uploadNum: Long
}

/*
 * Mutable start/end timestamp pair compared by value.
 */
package track.model

class EventTimer {

    var startTime: Long = 0

    var endTime: Long = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventTimer) return false
        if (startTime != other.startTime) return false
        return endTime == other.endTime
    }

    /**
     * Both fields are mutable, so changing one after use as a hash key breaks lookups.
     */
    override fun hashCode(): Int = startTime.hashCode() * 31 + endTime.hashCode()

    override fun toString(): String = "EventTimer(startTime=$startTime, endTime=$endTime)"
}

package track.model

/**
 * 根据事件组区分事件；同一组内用事件id区分事件
 */
class TrackEvent(private val eventGroup: String, private val eventId: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact-class check means a subclass instance never equals a TrackEvent, so equals
        // stays symmetric.
        if (javaClass != other?.javaClass) return false
        other as TrackEvent
        if (eventGroup != other.eventGroup) return false
        if (eventId != other.eventId) return false
        return true
    }

    override fun hashCode(): Int = eventGroup.hashCode() * 31 + eventId.hashCode()

    override fun toString(): String = "TrackEvent(eventGroup=$eventGroup, eventId=$eventId)"
}

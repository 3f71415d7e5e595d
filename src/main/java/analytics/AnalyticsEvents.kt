package analytics

/**
 * Events of the web container activities for [reporting.EventReporter].
 */
object AnalyticsEvents {
    @JvmStatic
    fun backPressEvent(): Map<String, String> = event("back_press")

    @JvmStatic
    fun activityCreateEvent(): Map<String, String> = event("activity_create")

    @JvmStatic
    fun activityDestroyEvent(): Map<String, String> = event("activity_destroy")

    private fun event(name: String) = mapOf("category" to "web_container", "event" to name)
}

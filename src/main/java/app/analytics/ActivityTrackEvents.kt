/*
 * Builds analytics event payloads as read-only string maps. Each @JvmStatic builder fixes its own
 * event identifier and category, then adds the caller's values under set keys.
 */
package app.analytics

import java.util.Collections

object ActivityTrackEvents {

    /**
     * Records an activity reconstruction as a view event. traceId and currentActivityName are
     * stored as given, with no check of their content.
     */
    @JvmStatic
    fun buildActivityReconstructionEvent(
        traceId: String,
        currentActivityName: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
            "method_id" to "event_id_base_activity_reconstruction",
            "categoryId" to "2015101",
            "log_tag" to "2015101",
            "event_id" to "event_id_base_activity_reconstruction",
            "type" to "view",
            "traceId" to traceId,
            "currentActivityName" to currentActivityName
        ))

    @JvmStatic
    fun buildDeviceLanguageEvent(
        language: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
            "method_id" to "event_id_get_device_language",
            "categoryId" to "2015101",
            "log_tag" to "2015101",
            "event_id" to "event_id_get_device_language",
            "language" to language
        ))
}

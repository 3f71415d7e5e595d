/*
 * Builds flat string maps for web container events. Every map carries category "web_container" and
 * the event name, plus the fields named by its builder. All builders go through event, so each
 * event always has the same key set.
 */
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

    @JvmStatic fun errorEvent(msg: String?) = event("error", "msg" to msg)
    @JvmStatic fun pageStartEvent(url: String?) = event("page_start", "url" to url)
    @JvmStatic fun pageFinishEvent(url: String?) = event("page_finish", "url" to url)
    @JvmStatic fun progressEvent(progress: String) = event("progress", "progress" to progress)
    @JvmStatic fun titleEvent(title: String?) = event("title", "title" to title)
    @JvmStatic fun urlChangeEvent(url: String?) = event("url_change", "url" to url)
    @JvmStatic fun loadEvent(from: String, scene: String, url: String?) = event("load", "from" to from, "scene" to scene, "url" to url)
    @JvmStatic fun webViewCreateFailEvent() = event("webview_create_fail")
    @JvmStatic fun httpErrorEvent(code: String, desc: String?, url: String?, mainFrame: String) =
        event("http_error", "code" to code, "desc" to desc, "url" to url, "main_frame" to mainFrame)

    /**
     * A null field value is stored as an empty string, so every key is present. The fields are
     * added after category and event, so a field with either name would replace that entry, though
     * no builder here uses those names.
     */
    private fun event(name: String, vararg fields: Pair<String, String?>) =
        mapOf("category" to "web_container", "event" to name) + fields.associate { it.first to (it.second ?: "") }
}

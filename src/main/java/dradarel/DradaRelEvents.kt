package dradarel

/**
 * Trace events of the pay entry, as the maps that AutoTrace uploads.
 */
object DradaRelEvents {

    /**
     * The event of a pay request read from the caller's VIEW URI: when, the URI, the business
     * node and its status code.
     */
    @JvmStatic
    fun buildEvent(time: String, data: String, bizNode: String, bizCode: String): Map<String, String> {
        return mapOf(
            "method_id" to "event_id_pay_request_uri",
            "categoryId" to "2015101",
            "log_tag" to "2015101",
            "event_id" to "event_id_pay_request_uri",
            "time" to time,
            "data" to data,
            "bizNode" to bizNode,
            "bizCode" to bizCode
        )
    }
}

/*
 * Builds read-only analytics maps for the channel confirm dialog, the channel result poll and the
 * fingerprint-to-password fallback. Each function passes fixed ids and the caller's values to
 * buildMethodIdMap and keeps no state, so calls may come in any order.
 */
package app.analytics

object ChannelEventMaps {

    /**
     * For the first three functions the method id is the event id without its event_id_ prefix.
     * The fingerprint event uses one string for both.
     */
    @JvmStatic
    fun channelConfirmDialogView(payType: String, token: String): Map<String, String> = buildMethodIdMap(
        methodId = "channel_confirm_dialog",
        eventId = "event_id_channel_confirm_dialog",
        "type" to "view",
        "pay_type" to payType,
        "token" to token,
    )

    /**
     * The type key is always click, and the pressed button is identified only by the btnId the
     * caller passes.
     */
    @JvmStatic
    fun channelConfirmDialogClick(payType: String, btnId: String, token: String): Map<String, String> =
        buildMethodIdMap(
            methodId = "channel_confirm_dialog_btn",
            eventId = "event_id_channel_confirm_dialog_btn",
            "type" to "click",
            "pay_type" to payType,
            "btn_id" to btnId,
            "token" to token,
        )

    /**
     * The result and total time arrive already formatted as strings, and nothing here parses or
     * checks them.
     */
    @JvmStatic
    fun pollResultEvent(
        result: String, reqScene: String, totalTime: String, payType: String, token: String,
    ): Map<String, String> = buildMethodIdMap(
        methodId = "channel_poll_result",
        eventId = "event_id_channel_poll_result",
        "type" to "view",
        "result" to result,
        "req_scene" to reqScene,
        "total_time" to totalTime,
        "pay_type" to payType,
        "token" to token,
    )

    @JvmStatic
    fun fingerprintFailedDowngradePasswordEvent(
        code: String,
        message: String,
        token: String,
        partnerOrder: String
    ): Map<String, String> = buildMethodIdMap(
        methodId = "event_id_fingerprint_failed_downgrade_password",
        eventId = "event_id_fingerprint_failed_downgrade_password",
        "code" to code,
        "message" to message,
        "token" to token,
        "partnerOrder" to partnerOrder
    )
}

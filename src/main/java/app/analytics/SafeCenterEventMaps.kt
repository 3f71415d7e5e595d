/*
 * Builds analytics payloads for the FIDO, safe-center and payment-password-page events, following
 * the same pattern as the payment event factories. A new HashMap gets the four routing keys and
 * then up to three caller strings, and is returned as an unmodifiable view. Factories with no
 * arguments return the same four-entry content every time, but still build a new map on each call.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

object SafeCenterEventMaps {
    @JvmStatic
    fun fidoFailedEvent(
        errorCode: String,
        message: String,
    ): Map<String, String> = HashMap<String, String>().apply {
        // The map stores only strings, so a numeric errorCode must be converted by the caller
        // first.
        put("method_id", "event_id_fido_failed")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_fido_failed")
        put("errorCode", errorCode)
        put("message", message)
    }.let(Collections::unmodifiableMap)

    /**
     * The three flags are separate string entries with no fixed format, so whatever spelling the
     * caller uses for yes or no is what gets reported.
     */
    @JvmStatic
    fun fidoSuccessEvent(
        support: String,
        supportPasskey: String,
        sensorSupport: String,
    ): Map<String, String> = HashMap<String, String>().apply {
        put("method_id", "event_id_fido_success")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_fido_success")
        put("support", support)
        put("supportPasskey", supportPasskey)
        put("sensorSupport", sensorSupport)
    }.let(Collections::unmodifiableMap)

    /**
     * Five entries: the routing keys plus result.
     */
    @JvmStatic
    fun initSafeCenterResultEvent(result: String): Map<String, String> = HashMap<String, String>().apply {
        put("method_id", "event_id_init_safe_center_result")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_init_safe_center_result")
        put("result", result)
    }.let(Collections::unmodifiableMap)

    /**
     * confirm is a string, not a Boolean, so the caller chooses its textual form.
     */
    @JvmStatic
    fun passwordPageCancelDialogEvent(confirm: String): Map<String, String> = HashMap<String, String>().apply {
        put("method_id", "event_id_password_page_cancel_dialog")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_password_page_cancel_dialog")
        put("confirm", confirm)
    }.let(Collections::unmodifiableMap)

    @JvmStatic
    fun passwordPageNavigationCancelEvent(scene: String): Map<String, String> = HashMap<String, String>().apply {
        put("method_id", "event_id_password_page_navigation_cancel")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_password_page_navigation_cancel")
        put("scene", scene)
    }.let(Collections::unmodifiableMap)

    @JvmStatic
    fun passwordPageNavigationFingerPayEvent(scene: String): Map<String, String> = HashMap<String, String>().apply {
        put("method_id", "event_id_password_page_navigation_finger_pay")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_password_page_navigation_finger_pay")
        put("scene", scene)
    }.let(Collections::unmodifiableMap)

    /**
     * Takes no arguments: the event name is the whole payload, in four entries.
     */
    @JvmStatic
    fun passwordPageSlideCancelEvent(): Map<String, String> = HashMap<String, String>().apply {
        put("method_id", "event_id_password_page_slide_cancel")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_password_page_slide_cancel")
    }.let(Collections::unmodifiableMap)

    /**
     * passed is a String like the other outcome fields, stored under the key passed.
     */
    @JvmStatic
    fun paymentPasswordAuthResultEvent(passed: String): Map<String, String> = HashMap<String, String>().apply {
        put("method_id", "event_id_payment_password_auth_result")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_payment_password_auth_result")
        put("passed", passed)
    }.let(Collections::unmodifiableMap)

    /**
     * Six entries; checkModelHit and initResult keep their parameter spelling as keys.
     */
    @JvmStatic
    fun safeCenterGetTokenSceneEvent(
        checkModelHit: String,
        initResult: String,
    ): Map<String, String> = HashMap<String, String>().apply {
        put("method_id", "event_id_safe_center_get_token_scene")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_safe_center_get_token_scene")
        put("checkModelHit", checkModelHit)
        put("initResult", initResult)
    }.let(Collections::unmodifiableMap)

    /**
     * The two exception events are argument-free and differ only in the event name.
     */
    @JvmStatic
    fun safeCenterPassPaySceneExceptionEvent(): Map<String, String> = HashMap<String, String>().apply {
        put("method_id", "event_id_safe_center_pass_pay_scene_exception")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_safe_center_pass_pay_scene_exception")
    }.let(Collections::unmodifiableMap)

    /**
     * Calling put on any returned map throws UnsupportedOperationException because of the
     * unmodifiableMap wrapper.
     */
    @JvmStatic
    fun safeCenterPassSetSceneExceptionEvent(): Map<String, String> = HashMap<String, String>().apply {
        put("method_id", "event_id_safe_center_pass_set_scene_exception")
        put("categoryId", "2015101")
        put("log_tag", "2015101")
        put("event_id", "event_id_safe_center_pass_set_scene_exception")
    }.let(Collections::unmodifiableMap)
}

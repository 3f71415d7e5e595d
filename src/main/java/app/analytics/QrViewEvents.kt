/*
 * Builds read-only string maps for QR view events, with one factory method per event and no shared
 * state. Each method fills a new HashMap with four header entries, in which method_id and event_id
 * carry the same string and categoryId equals log_tag. It then adds token and pay_type and returns
 * an unmodifiable view of the map. Only qrViewErrorShow takes a third argument, reason, and every
 * other method takes exactly token and payType.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

object QrViewEvents {
    /**
     * Yields 6 entries. The parameters are non-null, so a null from Java throws before the map is
     * built.
     */
    @JvmStatic
    fun qrViewBack(token: String, payType: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "event_id_qr_view_back"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_qr_view_back"
        m["token"] = token; m["pay_type"] = payType
        // Changing the returned map throws UnsupportedOperationException, and since the backing
        // map is local, nothing else can alter it.
        return Collections.unmodifiableMap(m)
    }
    @JvmStatic
    fun qrViewErrorRefresh(token: String, payType: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "event_id_qr_view_error_refresh"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_qr_view_error_refresh"
        m["token"] = token; m["pay_type"] = payType
        return Collections.unmodifiableMap(m)
    }
    @JvmStatic
    fun qrViewErrorReorder(token: String, payType: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "event_id_qr_view_error_reorder"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_qr_view_error_reorder"
        m["token"] = token; m["pay_type"] = payType
        return Collections.unmodifiableMap(m)
    }
    /**
     * Yields 7 entries, and reason is stored as given, with no check for empty text.
     */
    @JvmStatic
    fun qrViewErrorShow(token: String, payType: String, reason: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "event_id_qr_view_error_show"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_qr_view_error_show"
        m["token"] = token; m["pay_type"] = payType; m["reason"] = reason
        return Collections.unmodifiableMap(m)
    }
    /**
     * The four qrViewNo methods differ only in their method_id and event_id strings, and each
     * yields the same 6 keys.
     */
    @JvmStatic
    fun qrViewNoAccountName(token: String, payType: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "event_id_qr_view_no_account_name"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_qr_view_no_account_name"
        m["token"] = token; m["pay_type"] = payType
        return Collections.unmodifiableMap(m)
    }
    @JvmStatic
    fun qrViewNoActualAmount(token: String, payType: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "event_id_qr_view_no_actual_amount"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_qr_view_no_actual_amount"
        m["token"] = token; m["pay_type"] = payType
        return Collections.unmodifiableMap(m)
    }
    @JvmStatic
    fun qrViewNoExpireTime(token: String, payType: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "event_id_qr_view_no_expire_time"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_qr_view_no_expire_time"
        m["token"] = token; m["pay_type"] = payType
        return Collections.unmodifiableMap(m)
    }
    @JvmStatic
    fun qrViewNoProductName(token: String, payType: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "event_id_qr_view_no_product_name"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_qr_view_no_product_name"
        m["token"] = token; m["pay_type"] = payType
        return Collections.unmodifiableMap(m)
    }
    /**
     * This has the same two-argument shape as the others, and only the slide event name differs.
     */
    @JvmStatic
    fun qrViewSlide(token: String, payType: String): Map<String, String> {
        val m = HashMap<String, String>()
        m["method_id"] = "event_id_qr_view_slide"; m["categoryId"] = "2015101"; m["log_tag"] = "2015101"; m["event_id"] = "event_id_qr_view_slide"
        m["token"] = token; m["pay_type"] = payType
        return Collections.unmodifiableMap(m)
    }
}

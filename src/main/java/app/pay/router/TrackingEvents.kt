/*
 * Builds flat string maps for two kinds of tracking event, a protocol failure and a TLS monitor
 * record. Each map carries fixed category and event identifiers plus the caller's values. Both
 * builders are static and first let a Robust patch supply the map. Otherwise they fill a HashMap
 * and wrap it read-only.
 */
package app.pay.router

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import java.util.Collections

object TrackingEvents {

    /** Robust 补丁入口 */
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun buildProtocolFailEvent(
        failType: String,
        urlPath: String,
        errMsg: String,
        traceId: String
    ): Map<String, String> {
        // The receiver is null and the static flag is true because the method is exposed as a
        // static member of the object.
        val currentPatch =
            PatchProxy.proxy(
                arrayOf<Any?>(failType, urlPath, errMsg, traceId),
                null,
                changeQuickRedirect,
                true,
                6346,
                arrayOf<Class<*>>(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java
                ),
                Map::class.java
            )
        // A patched result is cast without checking its entries, so a patch must return String
        // keys and values.
        if (currentPatch.isSupported) {
            return currentPatch.result as Map<String, String>
        }
        // method_id and event_id hold the same value, as do categoryId and log_tag, and the four
        // arguments are stored unchanged under their own keys. The unmodifiable wrapper makes put
        // or remove throw UnsupportedOperationException, and the HashMap gives no key order.
        return Collections.unmodifiableMap(
            hashMapOf(
                "method_id" to "event_id_new_protocol_fail",
                "categoryId" to "2015101",
                "log_tag" to "2015101",
                "event_id" to "event_id_new_protocol_fail",
                "fail_type" to failType,
                "url_path" to urlPath,
                "err_msg" to errMsg,
                "traceId" to traceId
            )
        )
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun buildTlsMonitorEvent(
        url: String,
        result: String,
        netType: String,
        downloadSpeed: String,
        uploadSpeed: String,
        systime: String,
        traceId: String
    ): Map<String, String> {
        val currentPatch =
            PatchProxy.proxy(
                arrayOf<Any?>(url, result, netType, downloadSpeed, uploadSpeed, systime, traceId),
                null,
                changeQuickRedirect,
                true,
                6347,
                arrayOf<Class<*>>(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java
                ),
                Map::class.java
            )
        if (currentPatch.isSupported) {
            return currentPatch.result as Map<String, String>
        }
        // Uses the same fixed category identifiers as the protocol-fail map but a different event
        // name. The seven arguments are added under keys matching their parameter names.
        return Collections.unmodifiableMap(
            hashMapOf(
                "method_id" to "event_id_tls_monitor",
                "categoryId" to "2015101",
                "log_tag" to "2015101",
                "event_id" to "event_id_tls_monitor",
                "url" to url,
                "result" to result,
                "netType" to netType,
                "downloadSpeed" to downloadSpeed,
                "uploadSpeed" to uploadSpeed,
                "systime" to systime,
                "traceId" to traceId
            )
        )
    }
}

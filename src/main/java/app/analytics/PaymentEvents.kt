/*
 * Builds read-only analytics payloads for payment results, webview and browser downloads, ad
 * download progress and identifier exposure. Two key styles exist side by side. Builders with
 * category "2015101" take code, msg or traceID style arguments, store the trace under "traceID",
 * repeat the method_id literal as event_id and add no sdkType. Builders with "2015103" use
 * "trace_id", a short event_id and sdkType. Each call returns a new map and shares no state.
 */
package app.analytics

import java.util.Collections

object PaymentEvents {

    /**
     * Returns 7 entries. For example, ("0", "ok", "t1") yields code=0, msg=ok, traceID=t1 next to
     * the four constant keys, in unspecified order. The trace is under "traceID", not "trace_id",
     * so a reader of one key will not find the other.
     */
    @JvmStatic
    fun sendPayResultEvent(code: String, msg: String, traceID: String): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"     to "event_id_send_pay_result",
        "categoryId"    to "2015101",
        "log_tag"       to "2015101",
        "event_id"      to "event_id_send_pay_result",
        "code"          to code,
        "msg"           to msg,
        "traceID"       to traceID
    ))

    /**
     * Only packageName varies. trace_id and request_id are always present with an empty value
     * rather than absent; note "request_id" here versus "st_request_id" in the ad download
     * builders.
     */
    @JvmStatic
    fun callWebviewEvent(packageName: String): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"     to "event_id_call_webview",
        "categoryId"    to "2015103",
        "log_tag"       to "2015103",
        "event_id"      to "call_webview",
        "sdkType"       to "_GalvoZa",
        "trace_id"      to "",
        "packageName"   to packageName,
        "request_id"    to ""
    ))

    /**
     * Same 7-key shape and argument order as sendPayResultEvent.
     */
    @JvmStatic
    fun openBrowserDownloadAppResultEvent(code: String, msg: String, traceID: String): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"     to "event_id_open_browser_download_app_result",
        "categoryId"    to "2015101",
        "log_tag"       to "2015101",
        "event_id"      to "event_id_open_browser_download_app_result",
        "code"          to code,
        "msg"           to msg,
        "traceID"       to traceID
    ))

    /**
     * Returns 11 entries, with the same keys as AppLaunchEvents.adDownloadFinishEvent; only the
     * position of event_id and sdkType in the source differs, which a HashMap ignores.
     */
    @JvmStatic
    fun adAppDownloadStartEvent(
        stRequestId: String,
        taskId: String,
        traceId: String,
        appId: String,
        taskType: String,
        packageName: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"             to "event_id_ad_app_download_start",
        "categoryId"            to "2015103",
        "log_tag"               to "2015103",
        "event_id"              to "ad_app_download_start",
        "sdkType"               to "_GalvoZa",
        "st_request_id"         to stRequestId,
        "task_id"               to taskId,
        "trace_id"              to traceId,
        "app_id"                to appId,
        "task_type"             to taskType,
        "packageName"           to packageName
    ))

    /**
     * Identical to adAppDownloadStartEvent except for method_id and event_id.
     */
    @JvmStatic
    fun adAppDownloadPauseEvent(
        stRequestId: String,
        taskId: String,
        traceId: String,
        appId: String,
        taskType: String,
        packageName: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"             to "event_id_ad_app_download_pause",
        "categoryId"            to "2015103",
        "log_tag"               to "2015103",
        "event_id"              to "ad_app_download_pause",
        "sdkType"               to "_GalvoZa",
        "st_request_id"         to stRequestId,
        "task_id"               to taskId,
        "trace_id"              to traceId,
        "app_id"                to appId,
        "task_type"             to taskType,
        "packageName"           to packageName
    ))

    /**
     * Identical to adAppDownloadStartEvent except for method_id and event_id.
     */
    @JvmStatic
    fun adAppDownloadCancelEvent(
        stRequestId: String,
        taskId: String,
        traceId: String,
        appId: String,
        taskType: String,
        packageName: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"             to "event_id_ad_app_download_cancel",
        "categoryId"            to "2015103",
        "log_tag"               to "2015103",
        "event_id"              to "ad_app_download_cancel",
        "sdkType"               to "_GalvoZa",
        "st_request_id"         to stRequestId,
        "task_id"               to taskId,
        "trace_id"              to traceId,
        "app_id"                to appId,
        "task_type"             to taskType,
        "packageName"           to packageName
    ))

    /**
     * Returns 9 entries; result is stored verbatim, and trace_id and request_id are present but
     * empty.
     */
    @JvmStatic
    fun invokePaySdkEvent(packageName: String, result: String): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"     to "event_id_invoke_pay_sdk",
        "categoryId"    to "2015103",
        "log_tag"       to "2015103",
        "event_id"      to "invoke_pay_sdk",
        "sdkType"       to "_GalvoZa",
        "trace_id"      to "",
        "request_id"    to "",
        "packageName"   to packageName,
        "result"        to result
    ))

    /**
     * Unlike sendPayResultEvent, it has no code key and returns 6 entries.
     */
    @JvmStatic
    fun sendPayResultStartEvent(msg: String, traceID: String): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"     to "event_id_send_pay_result_start",
        "categoryId"    to "2015101",
        "log_tag"       to "2015101",
        "event_id"      to "event_id_send_pay_result_start",
        "msg"           to msg,
        "traceID"       to traceID
    ))

    /**
     * Only traceID varies; it returns 5 entries.
     */
    @JvmStatic
    fun notSendPayResultEvent(traceID: String): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"     to "event_id_not_send_pay_result",
        "categoryId"    to "2015101",
        "log_tag"       to "2015101",
        "event_id"      to "event_id_not_send_pay_result",
        "traceID"       to traceID
    ))

    /**
     * The url is stored as given, with no parsing or encoding.
     */
    @JvmStatic
    fun downloadChannelAppGetUrlEvent(url: String, traceID: String): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"     to "event_id_download_channel_app_get_url",
        "categoryId"    to "2015101",
        "log_tag"       to "2015101",
        "event_id"      to "event_id_download_channel_app_get_url",
        "url"           to url,
        "traceID"       to traceID
    ))

    /**
     * Returns 8 entries; trace_id is present but empty, and unlike callWebviewEvent there is no
     * request_id key.
     */
    @JvmStatic
    fun guidOuidExposureEvent(guid: String, ouid: String): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"     to "event_id_guid_ouid_exposure",
        "categoryId"    to "2015103",
        "log_tag"       to "2015103",
        "sdkType"       to "_GalvoZa",
        "event_id"      to "guid_ouid_exposure",
        "guid"          to guid,
        "ouid"          to ouid,
        "trace_id"      to ""
    ))
}

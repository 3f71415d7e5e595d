/*
 * Builds flat analytics payloads for app-launch paths (float window, normal launch, shortcut,
 * float ball) and for an ad app download finishing. Every builder takes the same six caller
 * identifiers and stores them under fixed keys, next to five constant keys: method_id, categoryId,
 * log_tag, sdkType and event_id. The two result builders add a seventh argument under "result".
 * Nothing is shared between calls and call order does not matter: each call fills a new HashMap
 * and returns it wrapped read-only, so callers can keep or pass the result around.
 */
package app.analytics

import java.util.Collections

object AppLaunchEvents {

    /**
     * Returns 11 entries, and in every builder of this object method_id is "event_id_" followed by
     * the event_id value. categoryId and log_tag always hold the same literal. The map is
     * read-only, so put or remove on it throws UnsupportedOperationException. Because it is a
     * HashMap, iteration order is unspecified and need not follow the order written here.
     */
    @JvmStatic
    fun floatWindowRequestEvent(
        stRequestId: String,
        taskId: String,
        traceId: String,
        appId: String,
        taskType: String,
        packageName: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"  to "event_id_float_window_request",
        "categoryId" to "2015103",
        "log_tag"    to "2015103",
        "sdkType"    to "_GalvoZa",
        "event_id"              to "float_window_request",
        "st_request_id"         to stRequestId,
        "task_id"               to taskId,
        "trace_id"              to traceId,
        "app_id"                to appId,
        "task_type"             to taskType,
        "packageName"           to packageName
    ))

    /**
     * Same key set as floatWindowRequestEvent; only method_id and event_id differ. There is no
     * shared base map, so adding a common key means editing each builder on its own.
     */
    @JvmStatic
    fun floatWindowShowEvent(
        stRequestId: String,
        taskId: String,
        traceId: String,
        appId: String,
        taskType: String,
        packageName: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"             to "event_id_float_window_show",
        "categoryId"            to "2015103",
        "log_tag"               to "2015103",
        "sdkType"               to "_GalvoZa",
        "event_id"              to "float_window_show",
        "st_request_id"         to stRequestId,
        "task_id"               to taskId,
        "trace_id"              to traceId,
        "app_id"                to appId,
        "task_type"             to taskType,
        "packageName"           to packageName
    ))

    /**
     * Argument values are stored exactly as given, and empty strings pass through unchanged. The
     * parameters are non-null Kotlin Strings, so a Java caller passing null gets a
     * NullPointerException from Kotlin's parameter check before any map is built.
     */
    @JvmStatic
    fun floatWindowPermissionEvent(
        stRequestId: String,
        taskId: String,
        traceId: String,
        appId: String,
        taskType: String,
        packageName: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"             to "event_id_float_window_permission",
        "categoryId"            to "2015103",
        "log_tag"               to "2015103",
        "sdkType"               to "_GalvoZa",
        "event_id"              to "float_window_permission",
        "st_request_id"         to stRequestId,
        "task_id"               to taskId,
        "trace_id"              to traceId,
        "app_id"                to appId,
        "task_type"             to taskType,
        "packageName"           to packageName
    ))

    /**
     * Its event_id "normal_app_launch_req" pairs with normalAppLaunchResultEvent, which takes the
     * same six identifiers. If the caller passes the same stRequestId and traceId to both, a
     * consumer can match a request to its result.
     */
    @JvmStatic
    fun normalAppLaunchRequestEvent(
        stRequestId: String,
        taskId: String,
        traceId: String,
        appId: String,
        taskType: String,
        packageName: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"             to "event_id_normal_app_launch_req",
        "categoryId"            to "2015103",
        "log_tag"               to "2015103",
        "sdkType"               to "_GalvoZa",
        "event_id"              to "normal_app_launch_req",
        "st_request_id"         to stRequestId,
        "task_id"               to taskId,
        "trace_id"              to traceId,
        "app_id"                to appId,
        "task_type"             to taskType,
        "packageName"           to packageName
    ))

    /**
     * Returns 12 entries: the usual 11 plus "result", stored verbatim without validation, so the
     * caller decides how a result is encoded.
     */
    @JvmStatic
    fun normalAppLaunchResultEvent(
        stRequestId: String,
        taskId: String,
        traceId: String,
        appId: String,
        taskType: String,
        packageName: String,
        result: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"             to "event_id_normal_app_launch_result",
        "categoryId"            to "2015103",
        "log_tag"               to "2015103",
        "sdkType"               to "_GalvoZa",
        "event_id"              to "normal_app_launch_result",
        "st_request_id"         to stRequestId,
        "task_id"               to taskId,
        "trace_id"              to traceId,
        "app_id"                to appId,
        "task_type"             to taskType,
        "packageName"           to packageName,
        "result"                to result
    ))

    /**
     * Same 11-key shape as the other request builders, with event_id "shortcut_request".
     */
    @JvmStatic
    fun shortcutRequestEvent(
        stRequestId: String,
        taskId: String,
        traceId: String,
        appId: String,
        taskType: String,
        packageName: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"             to "event_id_shortcut_request",
        "categoryId"            to "2015103",
        "log_tag"               to "2015103",
        "sdkType"               to "_GalvoZa",
        "event_id"              to "shortcut_request",
        "st_request_id"         to stRequestId,
        "task_id"               to taskId,
        "trace_id"              to traceId,
        "app_id"                to appId,
        "task_type"             to taskType,
        "packageName"           to packageName
    ))

    /**
     * Along with normalAppLaunchResultEvent, this is one of only two builders here that take a
     * result. All seven parameters are Strings, so swapping two positional arguments, for example
     * traceId and appId, still compiles and silently files values under the wrong keys. Named
     * arguments avoid this.
     */
    @JvmStatic
    fun shortcutResultEvent(
        stRequestId: String,
        taskId: String,
        traceId: String,
        appId: String,
        taskType: String,
        packageName: String,
        result: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"             to "event_id_shortcut_result",
        "categoryId"            to "2015103",
        "log_tag"               to "2015103",
        "sdkType"               to "_GalvoZa",
        "event_id"              to "shortcut_result",
        "st_request_id"         to stRequestId,
        "task_id"               to taskId,
        "trace_id"              to traceId,
        "app_id"                to appId,
        "task_type"             to taskType,
        "packageName"           to packageName,
        "result"                to result
    ))

    /**
     * Same shape as floatWindowRequestEvent, but with event_id "float_ball_request".
     */
    @JvmStatic
    fun floatBallRequestEvent(
        stRequestId: String,
        taskId: String,
        traceId: String,
        appId: String,
        taskType: String,
        packageName: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"             to "event_id_float_ball_request",
        "categoryId"            to "2015103",
        "log_tag"               to "2015103",
        "sdkType"               to "_GalvoZa",
        "event_id"              to "float_ball_request",
        "st_request_id"         to stRequestId,
        "task_id"               to taskId,
        "trace_id"              to traceId,
        "app_id"                to appId,
        "task_type"             to taskType,
        "packageName"           to packageName
    ))

    /**
     * Same shape as floatWindowShowEvent, but with event_id "float_ball_show".
     */
    @JvmStatic
    fun floatBallShowEvent(
        stRequestId: String,
        taskId: String,
        traceId: String,
        appId: String,
        taskType: String,
        packageName: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"             to "event_id_float_ball_show",
        "categoryId"            to "2015103",
        "log_tag"               to "2015103",
        "sdkType"               to "_GalvoZa",
        "event_id"              to "float_ball_show",
        "st_request_id"         to stRequestId,
        "task_id"               to taskId,
        "trace_id"              to traceId,
        "app_id"                to appId,
        "task_type"             to taskType,
        "packageName"           to packageName
    ))

    /**
     * Its event_id ends in "_check", unlike "float_window_permission", so consumers filtering on
     * event_id must use each literal exactly.
     */
    @JvmStatic
    fun floatBallPermissionCheckEvent(
        stRequestId: String,
        taskId: String,
        traceId: String,
        appId: String,
        taskType: String,
        packageName: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"             to "event_id_float_ball_permission_check",
        "categoryId"            to "2015103",
        "log_tag"               to "2015103",
        "sdkType"               to "_GalvoZa",
        "event_id"              to "float_ball_permission_check",
        "st_request_id"         to stRequestId,
        "task_id"               to taskId,
        "trace_id"              to traceId,
        "app_id"                to appId,
        "task_type"             to taskType,
        "packageName"           to packageName
    ))

    /**
     * Same 11 keys as PaymentEvents' start, pause and cancel download builders, so all four
     * download stages share identifier keys and can be matched on st_request_id or trace_id.
     */
    @JvmStatic
    fun adDownloadFinishEvent(
        stRequestId: String,
        taskId: String,
        traceId: String,
        appId: String,
        taskType: String,
        packageName: String
    ): Map<String, String> = Collections.unmodifiableMap(hashMapOf(
        "method_id"             to "event_id_ad_app_download_finish",
        "categoryId"            to "2015103",
        "log_tag"               to "2015103",
        "sdkType"               to "_GalvoZa",
        "event_id"              to "ad_app_download_finish",
        "st_request_id"         to stRequestId,
        "task_id"               to taskId,
        "trace_id"              to traceId,
        "app_id"                to appId,
        "task_type"             to taskType,
        "packageName"           to packageName
    ))
}

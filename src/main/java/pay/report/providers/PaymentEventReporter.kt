/*
 * Builds flat string-to-string parameter maps for payment report events, one builder per event.
 * Each builder merges fixed metadata keys (method id, category, log tag, event id and reporting
 * flags) with the caller's values, copying them unchanged. The builders share no state and need no
 * call order. Each result is a read-only view over a fresh HashMap, so key order is not kept and
 * callers cannot add or change entries.
 */
package pay.report.providers

import java.util.Collections

object PaymentEventReporter {
    /**
     * Every parameter is a non-null String; a Java caller passing null fails the Kotlin parameter
     * check before any map is built. Empty strings are stored as given.
     */
    @JvmStatic
    fun buildOpenChannelStartParams(
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String,
        payType: String,
        channelOrder: String,
        resultId: String,
    ): Map<String, String> {
        // Five fixed keys plus eight caller values give 13 entries. Unlike the routing and pay
        // builders, this map uses "pay_type" rather than "payType" and carries "uploadNow" instead
        // of "report", "dcs_upload" and "dataType", and its method_id differs from its event_id.
        return Collections.unmodifiableMap(hashMapOf(
            "method_id" to "open_channel_start",
            "categoryId" to "2015101",
            "log_tag" to "2015101",
            "event_id" to "event_id_open_channel_start",
            "country_code" to countryCode,
            "source" to source,
            "order" to order,
            "token" to token,
            "partnerId" to partnerId,
            "pay_type" to payType,
            "channelOrder" to channelOrder,
            "result_id" to resultId,
            // DCS配置：是否立即上报
            "uploadNow" to "Y",
        ))
    }

    /**
     * Takes the same fourteen values as the channel pay start and end builders and writes them
     * under the same keys.
     */
    @JvmStatic
    fun buildChannelRoutingStartParams(
        token: String,
        bizNode: String,
        traceId: String,
        traceSource: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payBizScene: String,
        order: String,
        prePayToken: String,
        processToken: String,
        routingMethod: String,
        outputResult: String,
        payType: String,
    ): Map<String, String> {
        // Seven fixed keys plus fourteen caller values give 21 entries. The method_id and event_id
        // here hold the same text, so only these two entries tell this event apart from the pay
        // start and pay end maps.
        return Collections.unmodifiableMap(hashMapOf(
            "method_id" to "event_id_channel_routing_start",
            // 固定值
            "categoryId" to "2015101",
            // 固定值
            "log_tag" to "2015101",

            // 静态事件ID
            "event_id" to "event_id_channel_routing_start",
            "token" to token,
            "bizNode" to bizNode,
            "traceId" to traceId,
            "traceSource" to traceSource,
            "bizCode" to bizCode,
            "bizResult" to bizResult,
            "bizErrorMsg" to bizErrorMsg,
            "payBizScene" to payBizScene,
            "report" to "DCSPR",
            "dcs_upload" to "enable",
            // 数据类型
            "dataType" to "1",
            "order" to order,
            "prePayToken" to prePayToken,
            "processToken" to processToken,
            "routingMethod" to routingMethod,
            "outputResult" to outputResult,
            "payType" to payType,
        ))
    }


    /**
     * Takes the same fifteen values as buildChildAccountValidateParams and maps them to the same
     * keys.
     */
    @JvmStatic
    fun buildChildAccountInterceptParams(
        result: String,
        code: String,
        msg: String,
        partnerId: String,
        order: String,
        token: String,
        source: String,
        screenType: String,
        payType: String,
        scene: String,
        currencyCode: String,
        amount: String,
        packageName: String,
        productName: String,
        appVersion: String,
    ): Map<String, String> {
        // Four fixed keys plus fifteen caller values give 19 entries. Only method_id and event_id
        // differ from the validate map. No DCS upload flags are added, and hashMapOf keeps the
        // last value for a duplicated key, though none repeats here.
        return Collections.unmodifiableMap(hashMapOf(
            "method_id" to "child_account_intercept",
            // 固定值
            "categoryId" to "2015101",
            // 固定值
            "log_tag" to "2015101",

            // 静态事件ID
            "event_id" to "event_id_child_account_intercept",
            // 错误码
            "result" to result,
            "code" to code,
            "msg" to msg,
            "partnerId" to partnerId,
            "order" to order,
            "token" to token,
            "source" to source,
            "screen_type" to screenType,
            "pay_type" to payType,
            "scene" to scene,
            "currencyCode" to currencyCode,
            "amount" to amount,
            "packageName" to packageName,
            "productName" to productName,
            "app_version" to appVersion
        ))
    }

    /**
     * Shares the child-account parameter list with buildChildAccountInterceptParams and mirrors
     * its key names, such as "screen_type" and "app_version".
     */
    @JvmStatic
    fun buildChildAccountValidateParams(
        result: String,
        code: String,
        msg: String,
        partnerId: String,
        order: String,
        token: String,
        source: String,
        screenType: String,
        payType: String,
        scene: String,
        currencyCode: String,
        amount: String,
        packageName: String,
        productName: String,
        appVersion: String,
    ): Map<String, String> {
        // Yields 19 entries like the intercept map, tagged with the validate method and event ids.
        return Collections.unmodifiableMap(hashMapOf(
            "method_id" to "child_account_validate",
            // 固定值
            "categoryId" to "2015101",
            // 固定值
            "log_tag" to "2015101",

            // 静态事件ID
            "event_id" to "event_id_child_account_validate",
            // 错误码
            "result" to result,
            "code" to code,
            "msg" to msg,
            "partnerId" to partnerId,
            "order" to order,
            "token" to token,
            "source" to source,
            "screen_type" to screenType,
            "pay_type" to payType,
            "scene" to scene,
            "currencyCode" to currencyCode,
            "amount" to amount,
            "packageName" to packageName,
            "productName" to productName,
            "app_version" to appVersion
        ))
    }


    /**
     * Has the same parameter list as the routing and pay end builders, so call sites can pass
     * identical arguments for all three events.
     */
    @JvmStatic
    fun buildChannelPayStartParams(
        token: String,
        bizNode: String,
        traceId: String,
        traceSource: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payBizScene: String,
        order: String,
        prePayToken: String,
        processToken: String,
        routingMethod: String,
        outputResult: String,
        payType: String,
    ): Map<String, String> {
        // Uses the same 21-entry layout as the routing map. Only method_id and event_id, both
        // "event_id_channel_pay_start", mark this event.
        return Collections.unmodifiableMap(hashMapOf(
            "method_id" to "event_id_channel_pay_start",
            // 固定值
            "categoryId" to "2015101",
            // 固定值
            "log_tag" to "2015101",

            // 静态事件ID
            "event_id" to "event_id_channel_pay_start",
            "token" to token,
            "bizNode" to bizNode,
            "traceId" to traceId,
            "traceSource" to traceSource,
            "bizCode" to bizCode,
            "bizResult" to bizResult,
            "bizErrorMsg" to bizErrorMsg,
            "payBizScene" to payBizScene,
            "report" to "DCSPR",
            "dcs_upload" to "enable",
            // 数据类型
            "dataType" to "1",
            "order" to order,
            "prePayToken" to prePayToken,
            "processToken" to processToken,
            "routingMethod" to routingMethod,
            "outputResult" to outputResult,
            "payType" to payType,
        ))
    }

    /**
     * Pairs with buildChannelPayStartParams: the two take the same fourteen values.
     */
    @JvmStatic
    fun buildChannelPayEndParams(
        token: String,
        bizNode: String,
        traceId: String,
        traceSource: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payBizScene: String,
        order: String,
        prePayToken: String,
        processToken: String,
        routingMethod: String,
        outputResult: String,
        payType: String,
    ): Map<String, String> {
        // Keeps the 21-entry layout of the pay start map, with method_id and event_id both set to
        // "event_id_channel_pay_end".
        return Collections.unmodifiableMap(hashMapOf(
            "method_id" to "event_id_channel_pay_end",
            // 固定值
            "categoryId" to "2015101",
            // 固定值
            "log_tag" to "2015101",

            // 静态事件ID
            "event_id" to "event_id_channel_pay_end",
            "token" to token,
            "bizNode" to bizNode,
            "traceId" to traceId,
            "traceSource" to traceSource,
            "bizCode" to bizCode,
            "bizResult" to bizResult,
            "bizErrorMsg" to bizErrorMsg,
            "payBizScene" to payBizScene,
            "report" to "DCSPR",
            "dcs_upload" to "enable",
            // 数据类型
            "dataType" to "1",
            "order" to order,
            "prePayToken" to prePayToken,
            "processToken" to processToken,
            "routingMethod" to routingMethod,
            "outputResult" to outputResult,
            "payType" to payType,
        ))
    }
}

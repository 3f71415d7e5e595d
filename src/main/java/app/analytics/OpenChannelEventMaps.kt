/*
 * Builds the read-only analytics map sent when a channel is opened. It merges caller order details
 * with four fixed upload flags through buildMethodIdMap.
 */
package app.analytics

object OpenChannelEventMaps {

    /**
     * All sixteen parameters are Strings passed by position, so arguments given in the wrong order
     * still compile and land under the wrong keys. No keys collide, so the result holds 24
     * entries: four from buildMethodIdMap, sixteen caller values and four fixed flags.
     */
    @JvmStatic
    fun openChannelStartEvent(
        channel: String,
        payType: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String,
        currencyCode: String,
        amount: String,
        packageName: String,
        productName: String,
        screenType: String,
        payOrder: String,
        bizNode: String,
        bizCode: String,
        bizResult: String
    ): Map<String, String> = buildMethodIdMap(
        methodId = "open_channel_start",
        eventId = "event_id_open_channel_start",
        "channel" to channel,
        "pay_type" to payType,
        "country_code" to countryCode,
        "source" to source,
        "order" to order,
        "token" to token,
        "partnerId" to partnerId,
        "currencyCode" to currencyCode,
        "amount" to amount,
        "packageName" to packageName,
        "productName" to productName,
        "screen_type" to screenType,
        "payOrder" to payOrder,
        "bizNode" to bizNode,
        "bizCode" to bizCode,
        "bizResult" to bizResult,
        "report" to "DCSPR",
        "dcs_upload" to "enable",
        "dataType" to "1",
        "uploadNow" to "Y",
    )
}

/*
 * Builds read-only string maps for UnionPay analytics events: an open-channel event plus view and
 * click events for a confirm dialog and for polling. Each builder fills a fresh HashMap with fixed
 * method_id, event_id, categoryId and log_tag values, adds the caller's strings, and returns it
 * wrapped by Collections.unmodifiableMap, so calls are independent and can be made in any order.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

/**
 * UnionPay 相关埋点事件
 */
internal object UnionPayEvents {

    /**
     * Writes the same thirteen entries as AnalyticsEvents.openChannelStart, including uploadNow =
     * "Y"; an edit to one copy does not reach the other.
     */
    @JvmStatic
    fun openChannelStart(
        countryCode: String, source: String,
        order: String, token: String,
        partnerId: String, payType: String,
        channelOrder: String, resultId: String,
    ): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "open_channel_start"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_open_channel_start"
        map["country_code"] = countryCode
        map["source"] = source
        map["order"] = order
        map["token"] = token
        map["partnerId"] = partnerId
        map["pay_type"] = payType
        map["channelOrder"] = channelOrder
        map["result_id"] = resultId
        map["uploadNow"] = "Y"
        return Collections.unmodifiableMap(map)
    }

    @JvmStatic
    fun unionPayConfirmDialog(payType: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "unionpay_confirm_dialog"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_unionpay_confirm_dialog"
        // type is "view" here and "click" in unionPayConfirmDialogButton, which otherwise differs
        // only by adding btn_id.
        map["type"] = "view"
        map["pay_type"] = payType
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    @JvmStatic
    fun unionPayConfirmDialogButton(payType: String, btnId: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "unionpay_confirm_dialog_btn"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_unionpay_confirm_dialog_btn"
        map["type"] = "click"
        map["pay_type"] = payType
        map["btn_id"] = btnId
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    @JvmStatic
    fun unionPayPollLoading(reqScene: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "unionpay_poll_loading"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_unionpay_poll_loading"
        map["type"] = "view"
        map["req_scene"] = reqScene
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    @JvmStatic
    fun unionPayPollResult(reqScene: String, totalTime: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "unionpay_poll_result"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_unionpay_poll_result"
        map["type"] = "view"
        map["req_scene"] = reqScene
        // totalTime is stored unchanged as a String, so any unit or formatting is up to the
        // caller; passing "1200" yields map["total_time"] == "1200".
        map["total_time"] = totalTime
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }
}

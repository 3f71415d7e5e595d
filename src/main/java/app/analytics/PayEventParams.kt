/*
 * Builds the key/value parameter maps for analytics events on the payment and subscription
 * screens, with one factory function per event. Each function fills a fresh HashMap, first with
 * constant tagging keys (event_id, log_tag and categoryId, usually also method_id, type and ssoid)
 * and then with its String arguments under fixed key names, and returns the map wrapped read-only.
 * No state is shared between calls and no call order is needed. Two key layouts appear: most
 * events use categoryId "pay_subscribe" with a method_id, while the paytype settings events use
 * categoryId "2015101", have no method_id, and put an "event_id_"-prefixed name in event_id.
 */
package app.analytics

import java.util.Collections

/**
 * Declares no fields, so the object acts only as a namespace. Each function allocates its own map,
 * so calls from different threads never touch the same instance.
 */
object PayEventParams {

    /**
     * JvmStatic lets Java callers write PayEventParams.quotaDialogClick(...) without going through
     * INSTANCE, and every function here carries it. The parameters are non-null Kotlin Strings, so
     * a Java caller passing null gets a NullPointerException on entry instead of a null value in
     * the map. All parameters share one type, so swapped arguments still compile. This map ends
     * with 10 entries: six constants plus the four arguments.
     */
    @JvmStatic
    fun quotaDialogClick(reqpkg: String, paytype: String, quota: String, token: String): Map<String, String> {
        // HashMap keeps no iteration order, so a reader of the result must look values up by key
        // and not by position.
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_quota_dailog_clk"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "quota_dailog_clk"
        map["type"] = "click"
        // ssoid is stored as an empty string here and in most "pay_subscribe" events. Only
        // kebiDetailClick, kebiOrderItemView, merchantContactClick and menuClick take it from the
        // caller.
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["paytype"] = paytype
        map["quota"] = quota
        map["token"] = token
        // unmodifiableMap returns a read-only view, so put or remove on the result throws
        // UnsupportedOperationException. The backing HashMap never leaves this function, so the
        // contents are fixed once returned.
        return Collections.unmodifiableMap(map)
    }

    /**
     * Writes the same ten keys as quotaDialogClick plus result_id, 11 entries in all. type stays
     * "click" even though this reports a result, so only event_id and method_id tell the two
     * events apart.
     */
    @JvmStatic
    fun quotaSetResult(reqpkg: String, paytype: String, quota: String, token: String, resultId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_quota_set_result"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "quota_set_result"
        map["type"] = "click"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["paytype"] = paytype
        map["quota"] = quota
        map["token"] = token
        map["result_id"] = resultId
        return Collections.unmodifiableMap(map)
    }

    /**
     * Only reqpkg and token come from the caller, which gives 8 entries. type "view" marks the
     * dialog being shown. realnameAddDialogBtnClick reports the button press instead, with type
     * "click" and an extra btn_id.
     */
    @JvmStatic
    fun realnameAddDialogView(reqpkg: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_realname_add_dialog"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "realname_add_dialog"
        map["type"] = "view"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    @JvmStatic
    fun realnameAddDialogBtnClick(reqpkg: String, token: String, btnId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_realname_add_dialog_btn"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "realname_add_dialog_btn"
        map["type"] = "click"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["btn_id"] = btnId
        return Collections.unmodifiableMap(map)
    }

    /**
     * log_tag here is "2015101" while categoryId stays "pay_subscribe", unlike the "20151" events
     * around it. text and trackId are stored verbatim, so an empty argument arrives as an empty
     * value and not as a missing key.
     */
    @JvmStatic
    fun recommendPayMessage(reqpkg: String, token: String, paytype: String, text: String, trackId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_recommend_message"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "2015101"
        map["event_id"] = "recommend_pay_message"
        map["type"] = "view"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["paytype"] = paytype
        map["text"] = text
        map["trackId"] = trackId
        return Collections.unmodifiableMap(map)
    }

    /**
     * type is "request" here, a third value besides "click" and "view". type_id and result_id are
     * copied as given, with no check on their content.
     */
    @JvmStatic
    fun setPasswordResult(reqpkg: String, token: String, typeId: String, resultId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_set_password_result"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "set_password_result"
        map["type"] = "request"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["type_id"] = typeId
        map["result_id"] = resultId
        return Collections.unmodifiableMap(map)
    }

    /**
     * Uses the second layout: no method_id, ssoid, reqpkg or type key, categoryId equal to
     * log_tag, and an event_id starting with "event_id_". That leaves 6 entries. The key is
     * written as is_detault, the same spelling paytypePageView and paytypeSetResult use.
     */
    @JvmStatic
    fun settingPaytypeClick(token: String, isDetault: String, defaultPaytype: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_setting_paytype_click"
        map["token"] = token
        map["is_detault"] = isDetault
        map["default_paytype"] = defaultPaytype
        return Collections.unmodifiableMap(map)
    }

    /**
     * event_id "paytype_page" differs from method_id. add_paytype is a key that only this event
     * writes.
     */
    @JvmStatic
    fun showFreePasswordPayTypePage(reqpkg: String, token: String, addPaytype: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_show__free_password_pay_type_page"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "paytype_page"
        map["type"] = "view"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["add_paytype"] = addPaytype
        return Collections.unmodifiableMap(map)
    }

    /**
     * Writes pay_type rather than the paytype used elsewhere, and has no type or ssoid key. It
     * adds two constants, report and dcs_upload, that no other function here sets. method_id and
     * event_id hold the same string. Seven arguments plus six constants give 13 entries.
     */
    @JvmStatic
    fun startFingerprintPayment(payType: String, token: String, bizNode: String, bizCode: String, from: String, bizResult: String, payBizScene: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_start_fingerprint_payment"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_start_fingerprint_payment"
        map["pay_type"] = payType
        map["token"] = token
        map["bizNode"] = bizNode
        map["bizCode"] = bizCode
        map["from"] = from
        map["bizResult"] = bizResult
        map["payBizScene"] = payBizScene
        map["report"] = "DCSPR"
        map["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(map)
    }

    /**
     * The subscribe events carry neither ssoid nor reqpkg. Here the four arguments plus five
     * constants give 9 entries, and commodity_name and status are copied unchanged.
     */
    @JvmStatic
    fun subscribeDetailBtnClick(commodityName: String, status: String, btnId: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_subscribe_detail_btn"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "2015101"
        map["event_id"] = "subscribe_detail_btn"
        map["type"] = "click"
        map["commodity_name"] = commodityName
        map["status"] = status
        map["btn_id"] = btnId
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    /**
     * Same keys as subscribeDetailBtnClick without btn_id, with type "view", giving 8 entries.
     */
    @JvmStatic
    fun subscribeDetailPageView(commodityName: String, status: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_subscribe_detail_page"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "2015101"
        map["event_id"] = "subscribe_detail_page"
        map["type"] = "view"
        map["commodity_name"] = commodityName
        map["status"] = status
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    /**
     * The smallest map in the object: one argument plus five constants, 6 entries.
     */
    @JvmStatic
    fun subscribePageView(token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_subscribe_page"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "2015101"
        map["event_id"] = "subscribe_page"
        map["type"] = "view"
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    /**
     * In every kebi_ event, method_id and event_id hold the same string with no "event_id_"
     * prefix. Here five arguments plus six constants give 11 entries.
     */
    @JvmStatic
    fun kebiBillRefundClick(reqpkg: String, token: String, rechargeOrder: String, btnType: String, text: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "kebi_bill_refund_clk"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "kebi_bill_refund_clk"
        map["type"] = "click"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["recharge_order"] = rechargeOrder
        map["btn_type"] = btnType
        map["text"] = text
        return Collections.unmodifiableMap(map)
    }

    /**
     * ssoid comes first in the parameter list and goes straight into the ssoid key. log_tag is
     * "2015101", while kebiDetailRefundClick below uses "20151".
     */
    @JvmStatic
    fun kebiDetailClick(ssoid: String, reqpkg: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "kebi_detail_clk"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "2015101"
        map["event_id"] = "kebi_detail_clk"
        map["type"] = "click"
        map["ssoid"] = ssoid
        map["reqpkg"] = reqpkg
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    @JvmStatic
    fun kebiDetailRefundClick(reqpkg: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "kebi_detail_refund"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "kebi_detail_refund"
        map["type"] = "click"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    /**
     * Has the longest parameter list of the kebi events: seven arguments and five constants, 12
     * entries. The key names mix styles (trade_type, kebi_record, partnerId), so a reader must
     * match each one exactly as written.
     */
    @JvmStatic
    fun kebiOrderItemView(ssoid: String, reqpkg: String, token: String, tradeType: String, order: String, kebiRecord: String, partnerId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "kebi_order_item"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "2015101"
        map["event_id"] = "kebi_order_item"
        map["type"] = "view"
        map["ssoid"] = ssoid
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["trade_type"] = tradeType
        map["order"] = order
        map["kebi_record"] = kebiRecord
        map["partnerId"] = partnerId
        return Collections.unmodifiableMap(map)
    }

    /**
     * bill_status is copied as given. kebiRefundScheduleView writes the same key, so both events
     * report the bill state under one name.
     */
    @JvmStatic
    fun kebiRechargeListClick(reqpkg: String, token: String, billStatus: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "kebi_recharge_list_clk"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "kebi_recharge_list_clk"
        map["type"] = "click"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["bill_status"] = billStatus
        return Collections.unmodifiableMap(map)
    }

    /**
     * reason and recharge_order are stored verbatim, with no length or content check, which gives
     * 10 entries.
     */
    @JvmStatic
    fun kebiRefundConfirmClick(reqpkg: String, token: String, rechargeOrder: String, reason: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "kebi_refund_confirm"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "kebi_refund_confirm"
        map["type"] = "click"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["recharge_order"] = rechargeOrder
        map["reason"] = reason
        return Collections.unmodifiableMap(map)
    }

    /**
     * Carries both recharge_order and refund_order, so a single event links the recharge to its
     * refund. Five arguments plus six constants give 11 entries.
     */
    @JvmStatic
    fun kebiRefundScheduleView(reqpkg: String, token: String, rechargeOrder: String, refundOrder: String, billStatus: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "kebi_refund_schedule"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "kebi_refund_schedule"
        map["type"] = "view"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["recharge_order"] = rechargeOrder
        map["refund_order"] = refundOrder
        map["bill_status"] = billStatus
        return Collections.unmodifiableMap(map)
    }

    /**
     * method_id and event_id differ here ("paytype_add" in event_id), so anything grouping by
     * event_id sees a different name than method_id.
     */
    @JvmStatic
    fun paytypeAddClick(reqpkg: String, paytype: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_add__free_password_pay_type"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "paytype_add"
        map["type"] = "click"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["paytype"] = paytype
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    /**
     * event_id is "default_click", and btn_id is the only key beyond reqpkg and token, which gives
     * 9 entries.
     */
    @JvmStatic
    fun defaultPayClick(reqpkg: String, token: String, btnId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_click_default_pay"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "default_click"
        map["type"] = "click"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["btn_id"] = btnId
        return Collections.unmodifiableMap(map)
    }

    /**
     * The parameter order (reqpkg, paytype, btnId, token) does not follow the key order, but since
     * the map is unordered only the key names matter. There are 10 entries.
     */
    @JvmStatic
    fun paytypeDetailBtnClick(reqpkg: String, paytype: String, btnId: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_click_detail_page_menu"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "paytype_detail_btn"
        map["type"] = "click"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["paytype"] = paytype
        map["btn_id"] = btnId
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    /**
     * Same eight constants-plus-reqpkg/token shape as the other paytype click events, plus
     * paytype, for 9 entries.
     */
    @JvmStatic
    fun paytypeClick(reqpkg: String, paytype: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_click_free_password_pay_type"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "paytype_click"
        map["type"] = "click"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["paytype"] = paytype
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    /**
     * Writes functionId in camel case, while payFunctionItemClick writes function_id, so the two
     * events store the same kind of value under different keys. event_id repeats method_id, and
     * enter_type is unique to this event.
     */
    @JvmStatic
    fun menuClick(functionId: String, ssoid: String, reqpkg: String, token: String, enterType: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_click_menu"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_click_menu"
        map["type"] = "click"
        map["functionId"] = functionId
        map["ssoid"] = ssoid
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["enter_type"] = enterType
        return Collections.unmodifiableMap(map)
    }

    /**
     * event_id is "function_click", and functionId goes under function_id, which gives 9 entries.
     */
    @JvmStatic
    fun payFunctionItemClick(reqpkg: String, functionId: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_click_pay_subscription_page_item"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "function_click"
        map["type"] = "click"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["function_id"] = functionId
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    /**
     * event_id is "paytype_btn" while method_id names the sign action, so the two keys do not
     * match for this event.
     */
    @JvmStatic
    fun enableSignNowClick(reqpkg: String, paytype: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_enable_sign_now"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "paytype_btn"
        map["type"] = "click"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["paytype"] = paytype
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    /**
     * The page-view events from here through setPageView all produce 8 entries with identical
     * keys. Only method_id and event_id tell them apart.
     */
    @JvmStatic
    fun billDetailPageView(reqpkg: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_enter_bill_detail_page"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "bill_detail_page"
        map["type"] = "view"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    /**
     * event_id "bill_page" pairs with billDetailPageView's "bill_detail_page"; otherwise the maps
     * have the same layout.
     */
    @JvmStatic
    fun billPageView(reqpkg: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_enter_bill_page"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "bill_page"
        map["type"] = "view"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    /**
     * Like the other page views, with paytype added, giving 9 entries.
     */
    @JvmStatic
    fun paytypeDetailPageView(reqpkg: String, paytype: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_enter_detail_page_free_password"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "paytype_detail_page"
        map["type"] = "view"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["paytype"] = paytype
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    /**
     * Produces the same layout as billPageView, with event_id "kebi_detail_page".
     */
    @JvmStatic
    fun kebiDetailPageView(reqpkg: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_enter_kebi_detail_page"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "kebi_detail_page"
        map["type"] = "view"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    /**
     * event_id here is just "page", the shortest event name in the object.
     */
    @JvmStatic
    fun paySubscriptionPageView(reqpkg: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_enter_pay_subscription_page"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "page"
        map["type"] = "view"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    /**
     * event_id "set_page", with reqpkg and token the only caller values.
     */
    @JvmStatic
    fun setPageView(reqpkg: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_enter_set_page"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "set_page"
        map["type"] = "view"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }

    /**
     * method_id "event_id_menu_click" differs from event_id "paytype_more". btn_id gives 9
     * entries.
     */
    @JvmStatic
    fun paytypeMoreClick(reqpkg: String, token: String, btnId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_menu_click"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "paytype_more"
        map["type"] = "click"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["btn_id"] = btnId
        return Collections.unmodifiableMap(map)
    }

    /**
     * ssoid and order come from the caller, and log_tag is "2015101". Four arguments plus five
     * constants give 9 entries.
     */
    @JvmStatic
    fun merchantContactClick(ssoid: String, reqpkg: String, token: String, order: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_merchant_contact_clk"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "2015101"
        map["event_id"] = "merchant_contact_clk"
        map["type"] = "click"
        map["ssoid"] = ssoid
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["order"] = order
        return Collections.unmodifiableMap(map)
    }

    /**
     * Writes the same keys as recommendPayMessage and paytypeListMessageView, so among the three
     * only method_id and event_id differ.
     */
    @JvmStatic
    fun morePaytypeMessageView(reqpkg: String, token: String, paytype: String, text: String, trackId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_more_paytype_message"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "2015101"
        map["event_id"] = "more_paytype_message"
        map["type"] = "view"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["paytype"] = paytype
        map["text"] = text
        map["trackId"] = trackId
        return Collections.unmodifiableMap(map)
    }

    /**
     * Like the message events above but without paytype, so 10 entries instead of 11.
     */
    @JvmStatic
    fun payModuleMessageView(reqpkg: String, token: String, text: String, trackId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_pay_module_message"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "2015101"
        map["event_id"] = "pay_module_message"
        map["type"] = "view"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["text"] = text
        map["trackId"] = trackId
        return Collections.unmodifiableMap(map)
    }

    /**
     * Uses the second layout. type is put last, but with a HashMap the order of puts has no
     * effect. pay_types is a single String, so any list of types must already be joined into it
     * before the call. Five arguments plus three constants and type give 9 entries.
     */
    @JvmStatic
    fun paytypeListSelectClick(token: String, payTypes: String, choosePaytype: String, fromId: String, defaultPaytype: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_paytype_click"
        map["token"] = token
        map["pay_types"] = payTypes
        map["choose_paytype"] = choosePaytype
        map["from_id"] = fromId
        map["default_paytype"] = defaultPaytype
        map["type"] = "click"
        return Collections.unmodifiableMap(map)
    }

    /**
     * event_id "event_id_paytype_clk" differs from paytypeListSelectClick's
     * "event_id_paytype_click" only in its ending, so readers must compare the whole string.
     */
    @JvmStatic
    fun paytypeFromClick(token: String, fromId: String, defaultPaytype: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_paytype_clk"
        map["token"] = token
        map["from_id"] = fromId
        map["default_paytype"] = defaultPaytype
        map["type"] = "click"
        return Collections.unmodifiableMap(map)
    }

    @JvmStatic
    fun paytypeListMessageView(reqpkg: String, token: String, paytype: String, text: String, trackId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_paytype_list_message"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "2015101"
        map["event_id"] = "paytype_list_message"
        map["type"] = "view"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["paytype"] = paytype
        map["text"] = text
        map["trackId"] = trackId
        return Collections.unmodifiableMap(map)
    }

    /**
     * Second layout with type "view". Four arguments plus four constants give 8 entries.
     */
    @JvmStatic
    fun paytypePageView(token: String, isDetault: String, fromId: String, defaultPaytype: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_paytype_page"
        map["token"] = token
        map["is_detault"] = isDetault
        map["from_id"] = fromId
        map["default_paytype"] = defaultPaytype
        map["type"] = "view"
        return Collections.unmodifiableMap(map)
    }

    /**
     * type is "request" and result_id carries the outcome. Five arguments plus four constants give
     * 9 entries.
     */
    @JvmStatic
    fun paytypeSetResult(token: String, isDetault: String, resultId: String, fromId: String, defaultPaytype: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_paytype_set_result"
        map["token"] = token
        map["is_detault"] = isDetault
        map["result_id"] = resultId
        map["from_id"] = fromId
        map["default_paytype"] = defaultPaytype
        map["type"] = "request"
        return Collections.unmodifiableMap(map)
    }

    /**
     * action is copied as given. This is the only second-layout event with an action key.
     */
    @JvmStatic
    fun paytypeSwitchClick(token: String, action: String, fromId: String, defaultPaytype: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_paytype_switch"
        map["token"] = token
        map["action"] = action
        map["from_id"] = fromId
        map["default_paytype"] = defaultPaytype
        map["type"] = "click"
        return Collections.unmodifiableMap(map)
    }

    /**
     * Back to the "pay_subscribe" layout with ssoid empty. btn_id and action give 10 entries.
     */
    @JvmStatic
    fun quickSetBtnClick(reqpkg: String, token: String, btnId: String, action: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_quick_set_btn"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "quick_set_btn"
        map["type"] = "click"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["btn_id"] = btnId
        map["action"] = action
        return Collections.unmodifiableMap(map)
    }

    /**
     * Same as quickSetBtnClick without action, 9 entries.
     */
    @JvmStatic
    fun quickSetCloseClick(reqpkg: String, token: String, btnId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_quick_set_close"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "quick_set_close"
        map["type"] = "click"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        map["btn_id"] = btnId
        return Collections.unmodifiableMap(map)
    }

    /**
     * Page view for the quick-set flow, with only reqpkg and token from the caller, 8 entries.
     */
    @JvmStatic
    fun quickSetPageView(reqpkg: String, token: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "event_id_quick_set_page"
        map["categoryId"] = "pay_subscribe"
        map["log_tag"] = "20151"
        map["event_id"] = "quick_set_page"
        map["type"] = "view"
        map["ssoid"] = ""
        map["reqpkg"] = reqpkg
        map["token"] = token
        return Collections.unmodifiableMap(map)
    }
}

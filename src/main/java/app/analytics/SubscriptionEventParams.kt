/*
 * Builds read-only string maps of analytics event fields, one builder per event. Every builder
 * fills a new HashMap with four fixed keys (method_id, categoryId, log_tag, event_id), adds the
 * caller's arguments and sometimes a constant, then returns it through
 * Collections.unmodifiableMap. The builders keep no state and call nothing else here, so they can
 * be called in any order and from any thread. Each call returns a new map, and nothing here sends
 * or stores it.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

object SubscriptionEventParams {
    /**

     * eventid:event_id_open_uri_exception_deal
     */
    @JvmStatic
    public fun openUriException(url: String, processToken: String): Map<String, String> {
        // The HashMap is built inside apply and never kept anywhere, so the unmodifiable wrapper
        // is the only reference to it. put, remove or clear on the result throw
        // UnsupportedOperationException. With the four fixed keys plus url and process_token, this
        // map holds six entries.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            // The fixed entries are put first in every builder, but HashMap keeps no insertion
            // order. Iterating over the result may list them anywhere, so look values up by key.
            put("method_id", "event_id_open_uri_exception_deal")
            // categoryId and log_tag get the same literal in every builder in this object.
            // Replacing that literal means touching both keys in each method.
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_open_uri_exception_deal")//事件
            // The url is stored exactly as passed, and an empty string stays an empty value. The
            // parameter is a non-null Kotlin String, so a Java caller passing null gets a
            // NullPointerException before any map is built.
            put("url", url)
            // Caller values are put after the fixed ones. No caller key reuses a fixed key name,
            // so no argument can overwrite method_id or event_id.
            put("process_token", processToken)
        })
    }

    /**

     * eventid:event_id_open_uri_result
     */
    @JvmStatic
    public fun openUriResult(processToken: String, uri: String, result: String): Map<String, String> {
        // Seven entries: the four fixed keys plus process_token, uri and result. The address key
        // here is uri, while openUriException uses url, so the two events store the address under
        // different names.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_open_uri_result")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_open_uri_result")//事件
            put("process_token", processToken)
            put("uri", uri)
            // result is stored as the caller's own text. No status is mapped to a string here, so
            // the caller decides the wording.
            put("result", result)
        })
    }

    /**

     * eventid:event_id_passkey_register_failed
     */
    @JvmStatic
    public fun passkeyRegisterFailed(code: String, message: String): Map<String, String> {
        // code and message are both Strings, so a numeric error code must be converted by the
        // caller; for example, 7 must arrive as "7".
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_passkey_register_failed")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_passkey_register_failed")//事件
            put("code", code)
            put("message", message)
        })
    }

    /**

     * eventid:event_id_passkey_register_success
     */
    @JvmStatic
    public fun passkeyRegisterSuccess(message: String): Map<String, String> {
        // Only message is added, giving five entries. There is no code key, so a consumer reading
        // code from this event finds none.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_passkey_register_success")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_passkey_register_success")//事件
            put("message", message)
        })
    }

    /**

     * eventid:event_id_pre_free_password_sign_failure
     */
    @JvmStatic
    public fun prePasswordSignFailure(processToken: String, payType: String, channel: String, country: String): Map<String, String> {
        // All four arguments are Strings, so swapping payType and channel at a call site still
        // compiles and stores each value under the other's key. Only the named key strings below
        // decide which field a value becomes.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_pre_free_password_sign_failure")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_pre_free_password_sign_failure")//事件
            put("process_token", processToken)
            put("pay_type", payType)
            put("channel", channel)
            put("country", country)
        })
    }

    /**

     * eventid:event_id_pre_free_password_sign_start
     */
    @JvmStatic
    public fun prePasswordSignStart(processToken: String, payType: String, channel: String, country: String): Map<String, String> {
        // The start, failure and success builders of this flow share process_token, pay_type,
        // channel and country, so their events can be joined on those values. Only the success
        // builder adds a fifth caller value.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_pre_free_password_sign_start")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_pre_free_password_sign_start")//事件
            put("process_token", processToken)
            put("pay_type", payType)
            put("channel", channel)
            put("country", country)
        })
    }

    /**

     * eventid:event_id_pre_free_password_sign_success
     */
    @JvmStatic
    public fun prePasswordSignSuccess(processToken: String, payType: String, channel: String, country: String, channelData: String): Map<String, String> {
        // The channelData key stays camelCase while the other added keys here use snake case. The
        // key string, not the parameter name, is what ends up in the map, giving nine entries.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_pre_free_password_sign_success")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_pre_free_password_sign_success")//事件
            put("process_token", processToken)
            put("pay_type", payType)
            put("channel", channel)
            put("country", country)
            put("channelData", channelData)
        })
    }

    /**

     * eventid:event_id_quick_pay_setting_view
     */
    @JvmStatic
    public fun quickPaySettingView(): Map<String, String> {
        // Takes no arguments, so every call returns an equal five-entry map with type fixed to
        // view.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_quick_pay_setting_view")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_quick_pay_setting_view")//事件
            put("type", "view")
        })
    }

    /**
     * 真实状态事件
     * eventid:event_id_real_name_status
     */
    @JvmStatic
    public fun realNameStatus(haveRealName: String, needShowTips: String, token: String): Map<String, String> {
        // haveRealName and needShowTips arrive as Strings, so the caller picks how a flag is
        // written, such as "true" or "1". Nothing here converts it to another form.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_real_name_status")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_real_name_status")//事件
            put("haveRealName", haveRealName)
            put("needShowTips", needShowTips)
            put("token", token)
        })
    }

    /**

     * eventid:event_id_recommend_page_show
     */
    @JvmStatic
    public fun recommendPageShow(showProductDesc: String): Map<String, String> {
        // A fixed type of view is paired with the caller's showProductDesc, six entries in all.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_recommend_page_show")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_recommend_page_show")//事件
            put("type", "view")
            put("showProductDesc", showProductDesc)
        })
    }

    /**

     * eventid:event_id_setting_page_invalid_token
     */
    @JvmStatic
    public fun settingPageInvalidToken(token: String): Map<String, String> {
        // The token is stored verbatim under token, with no trimming or masking.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_setting_page_invalid_token")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_setting_page_invalid_token")//事件
            put("token", token)
        })
    }

    /**

     * eventid:event_id_show_all_recommend_paytype_page
     */
    @JvmStatic
    public fun showAllRecommendPaytypePage(token: String, recommendList: String): Map<String, String> {
        // recommendList is a single String, so the caller must join or serialise any list before
        // it reaches recommend_list. The order inside it is kept as given.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_show_all_recommend_paytype_page")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_show_all_recommend_paytype_page")//事件
            put("token", token)
            put("recommend_list", recommendList)
        })
    }

    /**

     * eventid:event_id_show_subscription
     */
    @JvmStatic
    public fun showSubscription(from: String): Map<String, String> {
        // from holds the origin given by the caller. With type fixed to view, the map has six
        // entries.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_show_subscription")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_show_subscription")//事件
            put("type", "view")
            put("from", from)
        })
    }

    /**

     * eventid:event_id_show_subscription_asset
     */
    @JvmStatic
    public fun showSubscriptionAsset(functionId: String): Map<String, String> {
        // The functionId parameter is stored under the snake-case key function_id.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_show_subscription_asset")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_show_subscription_asset")//事件
            put("function_id", functionId)
        })
    }

    /**

     * eventid:event_id_start_open_finger_pay
     */
    @JvmStatic
    public fun startOpenFingerPay(token: String): Map<String, String> {
        // startOpenFingerPay and its Cancel, Fail and Success builders all put the token under the
        // same key. The outcomes of one attempt can therefore be matched by that value. Only Fail
        // adds more fields.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_start_open_finger_pay")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_start_open_finger_pay")//事件
            put("token", token)
        })
    }

    /**

     * eventid:event_id_start_open_finger_pay_cancel
     */
    @JvmStatic
    public fun startOpenFingerPayCancel(token: String): Map<String, String> {
        // Same shape as startOpenFingerPay; only the method_id and event_id strings differ.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_start_open_finger_pay_cancel")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_start_open_finger_pay_cancel")//事件
            put("token", token)
        })
    }

    /**

     * eventid:event_id_start_open_finger_pay_fail
     */
    @JvmStatic
    public fun startOpenFingerPayFail(token: String, code: String, msg: String): Map<String, String> {
        // The failure text goes under msg here, while builders such as closeQuickPayFailed and
        // passkeyRegisterFailed use message. A consumer must look up the exact key per event.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_start_open_finger_pay_fail")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_start_open_finger_pay_fail")//事件
            put("token", token)
            put("code", code)
            put("msg", msg)
        })
    }

    /**

     * eventid:event_id_start_open_finger_pay_success
     */
    @JvmStatic
    public fun startOpenFingerPaySuccess(token: String): Map<String, String> {
        // Same five-entry shape as startOpenFingerPay, with the success event name.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_start_open_finger_pay_success")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_start_open_finger_pay_success")//事件
            put("token", token)
        })
    }

    /**

     * eventid:event_id_subscribe_unsign_auto_renew_fail
     */
    @JvmStatic
    public fun subscribeUnsignAutoRenewFail(token: String, paytype: String, code: String, message: String): Map<String, String> {
        // The pay type key here is paytype, all lower case. Other builders use pay_type or
        // payType, so lookups must use the exact spelling for each event.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_subscribe_unsign_auto_renew_fail")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_subscribe_unsign_auto_renew_fail")//事件
            put("token", token)
            put("paytype", paytype)
            put("code", code)
            put("message", message)
        })
    }

    /**

     * eventid:event_id_subscribe_unsign_auto_renew_success
     */
    @JvmStatic
    public fun subscribeUnsignAutoRenewSuccess(token: String, paytype: String): Map<String, String> {
        // Shares token and paytype with the failure builder but has no code or message, giving six
        // entries.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_subscribe_unsign_auto_renew_success")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_subscribe_unsign_auto_renew_success")//事件
            put("token", token)
            put("paytype", paytype)
        })
    }

    /**

     * eventid:event_id_unbind_free_password_sign_failure
     */
    @JvmStatic
    public fun unbindFreePasswordSignFailure(unbindId: String, token: String): Map<String, String> {
        // The failure and success builders both take unbindId before token and store the same two
        // keys. Only the event name tells the two outcomes apart.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_unbind_free_password_sign_failure")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_unbind_free_password_sign_failure")//事件
            put("unbind_id", unbindId)
            put("token", token)
        })
    }

    /**

     * eventid:event_id_unbind_free_password_sign_success
     */
    @JvmStatic
    public fun unbindFreePasswordSignSuccess(unbindId: String, token: String): Map<String, String> {
        // Same key set as the failure builder, so a consumer tells the outcome apart by event_id
        // or method_id only.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_unbind_free_password_sign_success")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_unbind_free_password_sign_success")//事件
            put("unbind_id", unbindId)
            put("token", token)
        })
    }

    /**

     * eventid:event_id_update_password_sort_failure
     */
    @JvmStatic
    public fun updatePasswordSortFailure(payTypeList: String, processToken: String): Map<String, String> {
        // payTypeList arrives as one String, so the caller must serialise the ordered list before
        // passing it. The failure and success builders store identical keys.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_update_password_sort_failure")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_update_password_sort_failure")//事件
            put("pay_type_list", payTypeList)
            put("process_token", processToken)
        })
    }

    /**

     * eventid:event_id_update_password_sort_success
     */
    @JvmStatic
    public fun updatePasswordSortSuccess(payTypeList: String, processToken: String): Map<String, String> {
        // Same six-entry layout as updatePasswordSortFailure, with the success event name.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_update_password_sort_success")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_update_password_sort_success")//事件
            put("pay_type_list", payTypeList)
            put("process_token", processToken)
        })
    }

    /**

     * eventid:event_id_bind_finger_dialog_click
     */
    @JvmStatic
    public fun bindFingerDialogClick(click: String, from: String): Map<String, String> {
        // click holds the caller's label for the chosen action and from holds the origin. No type
        // marker is added, unlike bindFingerDialogShow.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_bind_finger_dialog_click")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_bind_finger_dialog_click")//事件
            put("click", click)
            put("from", from)
        })
    }

    /**

     * eventid:event_id_bind_finger_dialog_show
     */
    @JvmStatic
    public fun bindFingerDialogShow(): Map<String, String> {
        // Argument-free, with type fixed to view, so each call yields an equal map.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_bind_finger_dialog_show")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_bind_finger_dialog_show")//事件
            put("type", "view")
        })
    }

    /**

     * eventid:event_id_check_pass_and_finger_status
     */
    @JvmStatic
    public fun checkPassAndFingerStatus(supportFingerprint: String, fingerprintStatus: String, pwdStatus: String, quickPayStatus: String, frozenMinutes: String): Map<String, String> {
        // All five status values, including frozenMinutes, are Strings. A duration of 30 minutes
        // must be passed as "30", and the map holds nine entries.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_check_pass_and_finger_status")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_check_pass_and_finger_status")//事件
            put("supportFingerprint", supportFingerprint)
            put("fingerprintStatus", fingerprintStatus)
            put("pwdStatus", pwdStatus)
            put("quickPayStatus", quickPayStatus)
            put("frozenMinutes", frozenMinutes)
        })
    }

    /**

     * eventid:event_id_check_recommend_paytype
     */
    @JvmStatic
    public fun checkRecommendPaytype(payType: String, frontName: String): Map<String, String> {
        // The keys here are camelCase payType and frontName, while getRecommendPaytype stores its
        // pay type under pay_type.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_check_recommend_paytype")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_check_recommend_paytype")//事件
            put("payType", payType)
            put("frontName", frontName)
        })
    }

    /**

     * eventid:event_id_click_forget_password
     */
    @JvmStatic
    public fun clickForgetPassword(token: String): Map<String, String> {
        // Five entries: the fixed keys plus the token.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_click_forget_password")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_click_forget_password")//事件
            put("token", token)
        })
    }

    /**

     * eventid:event_id_click_open_quick_pay_layout
     */
    @JvmStatic
    public fun clickOpenQuickPayLayout(): Map<String, String> {
        // This is the only builder in this object whose type value is click. Every other builder
        // that sets type uses view.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_click_open_quick_pay_layout")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_click_open_quick_pay_layout")//事件
            put("type", "click")
        })
    }

    /**

     * eventid:event_id_click_recommend_paytype
     */
    @JvmStatic
    public fun clickRecommendPaytype(token: String, showProductDesc: String): Map<String, String> {
        // The showProductDesc key is the same one recommendPageShow uses, so both events carry
        // that value under one name.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_click_recommend_paytype")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_click_recommend_paytype")//事件
            put("token", token)
            put("showProductDesc", showProductDesc)
        })
    }

    /**

     * eventid:event_id_click_update_password
     */
    @JvmStatic
    public fun clickUpdatePassword(token: String): Map<String, String> {
        // Same five-entry shape as clickForgetPassword, differing only in the event name.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_click_update_password")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_click_update_password")//事件
            put("token", token)
        })
    }

    /**

     * eventid:event_id_close_quick_pay_failed
     */
    @JvmStatic
    public fun closeQuickPayFailed(code: String, message: String): Map<String, String> {
        // Unlike closeQuickPaySuccess, this failure builder has no token, only code and message.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_close_quick_pay_failed")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_close_quick_pay_failed")//事件
            put("code", code)
            put("message", message)
        })
    }

    /**

     * eventid:event_id_close_quick_pay_success
     */
    @JvmStatic
    public fun closeQuickPaySuccess(token: String): Map<String, String> {
        // Carries only the token, so the success and failure events of closing share no caller
        // key.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_close_quick_pay_success")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_close_quick_pay_success")//事件
            put("token", token)
        })
    }

    /**

     * eventid:event_id_delete_finger_result
     */
    @JvmStatic
    public fun deleteFingerResult(result: String, code: String, message: String): Map<String, String> {
        // One event covers both outcomes. result carries the outcome text, and code and message
        // are always put, even as empty strings, so the map always has seven entries.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_delete_finger_result")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_delete_finger_result")//事件
            put("result", result)
            put("code", code)
            put("message", message)
        })
    }

    /**

     * eventid:event_id_dp_link_direct_quick_pay
     */
    @JvmStatic
    public fun dpLinkDirectQuickPay(token: String): Map<String, String> {
        // Five entries: the fixed keys plus the token.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_dp_link_direct_quick_pay")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_dp_link_direct_quick_pay")//事件
            put("token", token)
        })
    }

    /**

     * eventid:event_id_dplink_start
     */
    @JvmStatic
    public fun dplinkStart(quickPayStatus: String, code: String, message: String): Map<String, String> {
        // The quickPayStatus argument is stored under quick_pay_status here, while
        // checkPassAndFingerStatus stores a parameter of the same name under quickPayStatus.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_dplink_start")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_dplink_start")//事件
            put("quick_pay_status", quickPayStatus)
            put("code", code)
            put("message", message)
        })
    }

    /**

     * eventid:event_id_finger_layout_view
     */
    @JvmStatic
    public fun fingerLayoutView(sceneType: String): Map<String, String> {
        // sceneType is added next to the fixed view marker, giving six entries.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_finger_layout_view")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_finger_layout_view")//事件
            put("type", "view")
            put("sceneType", sceneType)
        })
    }

    /**

     * eventid:event_id_finger_not_match_in_setting
     */
    @JvmStatic
    public fun fingerNotMatchInSetting(): Map<String, String> {
        // fingerNotMatchInSetting and fingerNotMatchInSign build the same five keys with type set
        // to view. Only their event name strings differ.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_finger_not_match_in_setting")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_finger_not_match_in_setting")//事件
            put("type", "view")
        })
    }

    /**

     * eventid:event_id_finger_not_match_in_sign
     */
    @JvmStatic
    public fun fingerNotMatchInSign(): Map<String, String> {
        // Argument-free, so every call returns an equal map.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_finger_not_match_in_sign")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_finger_not_match_in_sign")//事件
            put("type", "view")
        })
    }

    /**

     * eventid:event_id_free_password_sign_failure
     */
    @JvmStatic
    public fun freePasswordSignFailure(payType: String, channel: String, country: String, processToken: String): Map<String, String> {
        // The parameter order here is payType, channel, country, processToken, while
        // prePasswordSignFailure takes processToken first. The token key is also processToken
        // rather than process_token.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_free_password_sign_failure")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_free_password_sign_failure")//事件
            put("pay_type", payType)
            put("channel", channel)
            put("country", country)
            put("processToken", processToken)
        })
    }

    /**

     * eventid:event_id_free_password_sign_success
     */
    @JvmStatic
    public fun freePasswordSignSuccess(payType: String, channel: String, country: String, contractCode: String, token: String): Map<String, String> {
        // Success adds contract_code and stores the token under token. The failure and success
        // maps of this flow therefore use different key names for the token.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_free_password_sign_success")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_free_password_sign_success")//事件
            put("pay_type", payType)
            put("channel", channel)
            put("country", country)
            put("contract_code", contractCode)
            put("token", token)
        })
    }

    /**

     * eventid:event_id_get_recommend_paytype
     */
    @JvmStatic
    public fun getRecommendPaytype(payType: String, token: String, result: String): Map<String, String> {
        // pay_type, token and result are all caller text; result is not derived from the other
        // two.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_get_recommend_paytype")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_get_recommend_paytype")//事件
            put("pay_type", payType)
            put("token", token)
            put("result", result)
        })
    }

    /**

     * eventid:event_id_get_remote_payTypeList_failure
     */
    @JvmStatic
    public fun getRemotePaytypeListFailure(processToken: String, country: String): Map<String, String> {
        // The failure and success builders both carry process_token and country, six entries each.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_get_remote_paytype_list_failure")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_get_remote_payTypeList_failure")//事件
            put("process_token", processToken)
            put("country", country)
        })
    }

    /**

     * eventid:event_id_get_remote_payTypeList_success
     */
    @JvmStatic
    public fun getRemotePaytypeListSuccess(processToken: String, country: String): Map<String, String> {
        // Same keys as the failure builder; only the event name strings differ.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_get_remote_paytype_list_success")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_get_remote_payTypeList_success")//事件
            put("process_token", processToken)
            put("country", country)
        })
    }

    /**

     * eventid:event_id_notify_refresh_trade_center
     */
    @JvmStatic
    public fun notifyRefreshTradeCenter(): Map<String, String> {
        // Takes no arguments. Its fifth entry sits under the key view rather than type, so a
        // consumer reading type finds no value for this event.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_notify_refresh_trade_center")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_notify_refresh_trade_center")//事件
            put("view", "view")
        })
    }

    /**

     * eventid:event_id_open_quick_pay_verify_cancel
     */
    @JvmStatic
    public fun openQuickPayVerifyCancel(token: String, payType: String, bizNode: String, bizCode: String, bizResult: String, bizErrorMsg: String,payBizScene:String): Map<String, String> {
        // The four quick-pay verify builders take the same seven arguments in the same order and
        // add report and dataType, 13 entries in all. Only their event name strings set them
        // apart.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_open_quick_pay_verify_cancel")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_open_quick_pay_verify_cancel")//事件
            // bizResult and bizErrorMsg are required even for start or cancel events. Since null
            // is rejected, a caller with nothing to report passes an empty string, which is stored
            // as is.
            put("token", token)
            put("pay_type", payType)
            put("bizNode", bizNode)
            put("bizCode", bizCode)
            put("bizResult", bizResult)
            put("bizErrorMsg", bizErrorMsg)
            put("payBizScene", payBizScene)
            // report and dataType are fixed literals put after the caller's values. No builder
            // outside the four verify builders sets these keys.
            put("report", "DCSPR")
            put("dataType", "1")
        })
    }

    /**

     * eventid:event_id_open_quick_pay_verify_fail
     */
    @JvmStatic
    public fun openQuickPayVerifyFail(token: String, payType: String, bizNode: String, bizCode: String, bizResult: String, bizErrorMsg: String,payBizScene:String): Map<String, String> {
        // Same 13-entry layout as openQuickPayVerifyCancel, with the fail event name.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_open_quick_pay_verify_fail")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_open_quick_pay_verify_fail")//事件
            put("token", token)
            put("pay_type", payType)
            put("bizNode", bizNode)
            put("bizCode", bizCode)
            put("bizResult", bizResult)
            put("bizErrorMsg", bizErrorMsg)
            put("payBizScene", payBizScene)
            put("report", "DCSPR")
            put("dataType", "1")
        })
    }

    /**

     * eventid:event_id_open_quick_pay_verify_result_success
     */
    @JvmStatic
    public fun openQuickPayVerifyResultSuccess(token: String, payType: String, bizNode: String, bizCode: String, bizResult: String, bizErrorMsg: String,payBizScene:String): Map<String, String> {
        // Same 13-entry layout as openQuickPayVerifyCancel, with the result-success event name.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_open_quick_pay_verify_result_success")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_open_quick_pay_verify_result_success")//事件
            put("token", token)
            put("pay_type", payType)
            put("bizNode", bizNode)
            put("bizCode", bizCode)
            put("bizResult", bizResult)
            put("bizErrorMsg", bizErrorMsg)
            put("payBizScene", payBizScene)
            put("report", "DCSPR")
            put("dataType", "1")
        })
    }

    /**

     * eventid:event_id_open_quick_pay_verify_start
     */
    @JvmStatic
    public fun openQuickPayVerifyStart(token: String, payType: String, bizNode: String, bizCode: String, bizResult: String, bizErrorMsg: String,payBizScene:String): Map<String, String> {
        // Same 13-entry layout as openQuickPayVerifyCancel, with the start event name. The fixed
        // report and dataType values appear in this map too.
        return Collections.unmodifiableMap(HashMap<String, String>().apply {
            put("method_id", "event_id_open_quick_pay_verify_start")
            put("categoryId", "2015101")
            put("log_tag", "2015101")
            put("event_id", "event_id_open_quick_pay_verify_start")//事件
            put("token", token)
            put("pay_type", payType)
            put("bizNode", bizNode)
            put("bizCode", bizCode)
            put("bizResult", bizResult)
            put("bizErrorMsg", bizErrorMsg)
            put("payBizScene", payBizScene)
            put("report", "DCSPR")
            put("dataType", "1")
        })
    }
}

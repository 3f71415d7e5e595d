/*
 * Builds read-only parameter maps for tracking events: card add, card delete, card info, card
 * number, bank card list, add-bank and child account events, one factory per event. Every factory
 * creates a new HashMap, writes the fixed keys method_id, categoryId, log_tag and event_id, and
 * copies its String arguments under fixed keys. It then returns a Collections.unmodifiableMap
 * view, so callers can read the entries but not change them. The factories share no state and can
 * be called in any order. The card and bank-list factories all take the same five arguments and
 * differ only in their method_id and event_id literals.
 */
package app.analytics

import java.util.Collections

/**
 * 多页打点
 */
object PayTrackingEvents {

    /**
     * 卡增加-取消
     */
    @JvmStatic
    fun cardAddCancelParams(
            countryCode: String, source: String,
            order: String, token: String, partnerId: String
    ): Map<String, String> {
        // The result has nine entries: four fixed keys plus the five arguments. Its event_id is
        // method_id with an event_id_ prefix, which holds for every card and bank-list factory
        // here. From Java, a null argument is rejected by Kotlin's generated parameter null check
        // before any entry is written.
        val args = HashMap<String, String>()
        args["method_id"] = "card_add_cancel"
        args.put("categoryId", "2015101")
        args.put("log_tag", "2015101")
        args["event_id"] = "event_id_card_add_cancel"
        // Keys are literal strings independent of parameter names, so countryCode lands under
        // snake_case country_code while partnerId keeps camelCase, and renaming a parameter leaves
        // the emitted key unchanged.
        args["country_code"] = countryCode
        args["source"] = source
        args["order"] = order
        args["token"] = token
        args["partnerId"] = partnerId
        // unmodifiableMap returns a view on which put or remove throws
        // UnsupportedOperationException; the backing HashMap never leaves this method, so nothing
        // else holds a reference that could change it.
        return Collections.unmodifiableMap(args)
    }

    /**
     * 卡增加-下一步
     */
    @JvmStatic
    fun cardAddNextParams(
            countryCode: String, source: String,
            order: String, token: String, partnerId: String
    ): Map<String, String> {
        // Same keys and arguments as cardAddCancelParams; only the method_id and event_id literals
        // differ, so event_id alone separates the two events.
        val args = HashMap<String, String>()
        args["method_id"] = "card_add_next"
        args.put("categoryId", "2015101")
        args.put("log_tag", "2015101")
        args["event_id"] = "event_id_card_add_next"
        args["country_code"] = countryCode
        args["source"] = source
        args["order"] = order
        args["token"] = token
        args["partnerId"] = partnerId
        return Collections.unmodifiableMap(args)
    }

    /**
     * 卡增加页面曝光
     */
    @JvmStatic
    fun cardAddShowParams(
            countryCode: String, source: String,
            order: String, token: String, partnerId: String
    ): Map<String, String> {
        val args = HashMap<String, String>()
        args["method_id"] = "card_add_show"
        args.put("categoryId", "2015101")
        args.put("log_tag", "2015101")
        args["event_id"] = "event_id_card_add_show"
        args["country_code"] = countryCode
        args["source"] = source
        args["order"] = order
        args["token"] = token
        args["partnerId"] = partnerId
        return Collections.unmodifiableMap(args)
    }

    /**
     * 卡删除弹窗取消点击
     */
    @JvmStatic
    fun cardDeleteCancelParams(
            countryCode: String, source: String,
            order: String, token: String, partnerId: String
    ): Map<String, String> {
        val args = HashMap<String, String>()
        // The three delete factories (cancel, click, show) build identical maps apart from their
        // ids, each with categoryId and log_tag set to the same literal, unlike the add-bank
        // factories further down.
        args["method_id"] = "card_delete_cancel"
        args.put("categoryId", "2015101")
        args.put("log_tag", "2015101")
        args["event_id"] = "event_id_card_delete_cancel"
        args["country_code"] = countryCode
        args["source"] = source
        args["order"] = order
        args["token"] = token
        args["partnerId"] = partnerId
        return Collections.unmodifiableMap(args)
    }

    /**
     * 卡删除点击
     */
    @JvmStatic
    fun cardDeleteClickParams(
            countryCode: String, source: String,
            order: String, token: String, partnerId: String
    ): Map<String, String> {
        val args = HashMap<String, String>()
        args["method_id"] = "card_delete_click"
        args.put("categoryId", "2015101")
        args.put("log_tag", "2015101")
        args["event_id"] = "event_id_card_delete_click"
        args["country_code"] = countryCode
        args["source"] = source
        args["order"] = order
        args["token"] = token
        args["partnerId"] = partnerId
        return Collections.unmodifiableMap(args)
    }

    /**
     * 卡删除弹窗显示
     */
    @JvmStatic
    fun cardDeleteShowParams(
            countryCode: String, source: String,
            order: String, token: String, partnerId: String
    ): Map<String, String> {
        val args = HashMap<String, String>()
        args["method_id"] = "card_delete_show"
        args.put("categoryId", "2015101")
        args.put("log_tag", "2015101")
        args["event_id"] = "event_id_card_delete_show"
        args["country_code"] = countryCode
        args["source"] = source
        args["order"] = order
        args["token"] = token
        args["partnerId"] = partnerId
        return Collections.unmodifiableMap(args)
    }

    /**
     * 卡信息取消协议
     */
    @JvmStatic
    fun cardInfoCancelProtocolParams(
            countryCode: String, source: String,
            order: String, token: String, partnerId: String
    ): Map<String, String> {
        // Neither protocol factory takes a result argument, so agreement and cancellation are told
        // apart only by method_id and event_id.
        val args = HashMap<String, String>()
        args["method_id"] = "card_info_cancel_protocol"
        args.put("categoryId", "2015101")
        args.put("log_tag", "2015101")
        args["event_id"] = "event_id_card_info_cancel_protocol"
        args["country_code"] = countryCode
        args["source"] = source
        args["order"] = order
        args["token"] = token
        args["partnerId"] = partnerId
        return Collections.unmodifiableMap(args)
    }

    /**
     * 卡信息同意协议
     */
    @JvmStatic
    fun cardInfoCheckProtocolParams(
            countryCode: String, source: String,
            order: String, token: String, partnerId: String
    ): Map<String, String> {
        val args = HashMap<String, String>()
        args["method_id"] = "card_info_check_protocol"
        args.put("categoryId", "2015101")
        args.put("log_tag", "2015101")
        args["event_id"] = "event_id_card_info_check_protocol"
        args["country_code"] = countryCode
        args["source"] = source
        args["order"] = order
        args["token"] = token
        args["partnerId"] = partnerId
        return Collections.unmodifiableMap(args)
    }

    /**
     * 卡信息页填写信息
     */
    @JvmStatic
    fun cardInfoInputParams(
            countryCode: String, source: String,
            order: String, token: String, partnerId: String
    ): Map<String, String> {
        val args = HashMap<String, String>()
        args["method_id"] = "card_info_input"
        args.put("categoryId", "2015101")
        args.put("log_tag", "2015101")
        args["event_id"] = "event_id_card_info_input"
        args["country_code"] = countryCode
        args["source"] = source
        args["order"] = order
        args["token"] = token
        args["partnerId"] = partnerId
        return Collections.unmodifiableMap(args)
    }

    /**
     * 卡信息页曝光
     */
    @JvmStatic
    fun cardInfoShowParams(
            countryCode: String, source: String,
            order: String, token: String, partnerId: String
    ): Map<String, String> {
        val args = HashMap<String, String>()
        args["method_id"] = "card_info_show"
        args.put("categoryId", "2015101")
        args.put("log_tag", "2015101")
        args["event_id"] = "event_id_card_info_show"
        args["country_code"] = countryCode
        args["source"] = source
        args["order"] = order
        args["token"] = token
        args["partnerId"] = partnerId
        return Collections.unmodifiableMap(args)
    }

    /**
     * 卡号输入
     */
    @JvmStatic
    fun cardNumInputParams(
            countryCode: String, source: String,
            order: String, token: String, partnerId: String
    ): Map<String, String> {
        // Recorded with the same five context arguments as the other card events; the card number
        // itself is not one of the entries.
        val args = HashMap<String, String>()
        args["method_id"] = "card_num_input"
        args.put("categoryId", "2015101")
        args.put("log_tag", "2015101")
        args["event_id"] = "event_id_card_num_input"
        args["country_code"] = countryCode
        args["source"] = source
        args["order"] = order
        args["token"] = token
        args["partnerId"] = partnerId
        return Collections.unmodifiableMap(args)
    }

    /**
     * 子账户拦截
     */
    @JvmStatic
    fun childAccountInterceptParams(
            result: String, code: String, msg: String,
            partnerId: String, order: String, token: String,
            source: String, screenType: String, payType: String,
            scene: String, currencyCode: String, amount: String,
            packageName: String, productName: String, appVersion: String
    ): Map<String, String> {
        // The child account factories write fifteen caller values plus the four fixed keys, all
        // distinct, giving nineteen entries.
        val args = HashMap<String, String>()
        args["method_id"] = "child_account_intercept"
        args.put("categoryId", "2015101")
        args.put("log_tag", "2015101")
        args["event_id"] = "event_id_child_account_intercept"
        args["result"] = result
        args["code"] = code
        args["msg"] = msg
        args["partnerId"] = partnerId
        args["order"] = order
        args["token"] = token
        args["source"] = source
        // screenType, payType and appVersion map to snake_case keys, while currencyCode,
        // packageName and productName keep camelCase keys; match these literals exactly when
        // adding fields or reading the map.
        args["screen_type"] = screenType
        args["pay_type"] = payType
        args["scene"] = scene
        args["currencyCode"] = currencyCode
        // amount and currencyCode are stored exactly as passed; nothing here parses, validates or
        // formats them.
        args["amount"] = amount
        args["packageName"] = packageName
        args["productName"] = productName
        args["app_version"] = appVersion
        return Collections.unmodifiableMap(args)
    }

    /**
     * 子账户验证
     */
    @JvmStatic
    fun childAccountValidateParams(
            result: String, code: String, msg: String,
            partnerId: String, order: String, token: String,
            source: String, screenType: String, payType: String,
            scene: String, currencyCode: String, amount: String,
            packageName: String, productName: String, appVersion: String
    ): Map<String, String> {
        val args = HashMap<String, String>()
        // The key list matches childAccountInterceptParams entry for entry; only method_id and
        // event_id differ, so both events can be read with the same set of field names.
        args["method_id"] = "child_account_validate"
        args.put("categoryId", "2015101")
        args.put("log_tag", "2015101")
        args["event_id"] = "event_id_child_account_validate"
        args["result"] = result
        args["code"] = code
        args["msg"] = msg
        args["partnerId"] = partnerId
        args["order"] = order
        args["token"] = token
        args["source"] = source
        args["screen_type"] = screenType
        args["pay_type"] = payType
        args["scene"] = scene
        args["currencyCode"] = currencyCode
        args["amount"] = amount
        args["packageName"] = packageName
        args["productName"] = productName
        args["app_version"] = appVersion
        return Collections.unmodifiableMap(args)
    }

    /**
     * 添加银行卡-添加按钮点击
     */
    @JvmStatic
    fun addBankButtonParams(reqpkg: String, paytype: String, token: String): Map<String, String> {
        val args = HashMap<String, String>()
        // Add-bank events use a different scheme: event_id lacks the event_id_ prefix that
        // method_id carries, and categoryId is pay_subscribe while log_tag is 2015101.
        args["method_id"] = "event_id_add_bank_btn"
        args.put("categoryId", "pay_subscribe")
        args.put("log_tag", "2015101")
        args["event_id"] = "add_bank_btn"
        // Apart from the ids, type is the only fixed value that differs from addBankPageParams,
        // which writes view instead of click.
        args["type"] = "click"
        // ssoid gets a fixed value rather than a parameter, so the key is present in every
        // add-bank map.
        args["ssoid"] = ""
        // reqpkg and paytype keep their parameters' lower-case spelling; together with token this
        // makes nine entries.
        args["reqpkg"] = reqpkg
        args["paytype"] = paytype
        args["token"] = token
        return Collections.unmodifiableMap(args)
    }

    /**
     * 添加银行卡-页面曝光
     */
    @JvmStatic
    fun addBankPageParams(reqpkg: String, paytype: String, token: String): Map<String, String> {
        val args = HashMap<String, String>()
        // The page exposure counterpart of addBankButtonParams, with the same nine keys and the
        // same fixed ssoid.
        args["method_id"] = "event_id_add_bank_page"
        args.put("categoryId", "pay_subscribe")
        args.put("log_tag", "2015101")
        args["event_id"] = "add_bank_page"
        args["type"] = "view"
        args["ssoid"] = ""
        args["reqpkg"] = reqpkg
        args["paytype"] = paytype
        args["token"] = token
        return Collections.unmodifiableMap(args)
    }

    /**
     * 银行卡列表-点击
     */
    @JvmStatic
    fun myBankCardListClickParams(
            countryCode: String, source: String,
            order: String, token: String, partnerId: String
    ): Map<String, String> {
        val args = HashMap<String, String>()
        // The bank card list factories reuse the card event layout and the event_id_ prefix rule,
        // with categoryId and log_tag both 2015101.
        args["method_id"] = "mybank_card_list_click"
        args.put("categoryId", "2015101")
        args.put("log_tag", "2015101")
        args["event_id"] = "event_id_mybank_card_list_click"
        args["country_code"] = countryCode
        args["source"] = source
        args["order"] = order
        args["token"] = token
        args["partnerId"] = partnerId
        return Collections.unmodifiableMap(args)
    }

    /**
     * 银行卡列表-曝光
     */
    @JvmStatic
    fun myBankCardListShowParams(
            countryCode: String, source: String,
            order: String, token: String, partnerId: String
    ): Map<String, String> {
        val args = HashMap<String, String>()
        args["method_id"] = "mybank_card_list_show"
        args.put("categoryId", "2015101")
        args.put("log_tag", "2015101")
        args["event_id"] = "event_id_mybank_card_list_show"
        args["country_code"] = countryCode
        args["source"] = source
        args["order"] = order
        args["token"] = token
        args["partnerId"] = partnerId
        // As in every factory here, a new map is built on each call, so repeated calls never share
        // or accumulate entries.
        return Collections.unmodifiableMap(args)
    }
}

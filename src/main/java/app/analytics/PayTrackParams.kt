/*
 * Turns payment-flow values supplied by callers into flat string-to-string maps of tracking
 * parameters, with one builder per event. Every builder follows the same path: it fills a fresh
 * local HashMap with a few fixed entries (log_tag, categoryId and an event_id literal), copies
 * each argument under its own key, and returns a read-only wrapper. Nothing is stored between
 * calls. Each call touches only its own local map, so builders can run in any order and on any
 * thread, and every call returns a new map. Most builders share core keys such as token, order,
 * partnerId, amount and screen_type, but each event's key set differs.
 */
package app.analytics

import java.util.Collections

/**
 * Utility object for building analytics tracking parameters.
 */
object PayTrackParams {

    @JvmStatic
    fun buildPayResultShowEvent(
        payResult: String, request: String, payType: String, countryCode: String,
        source: String, order: String, token: String, partnerId: String,
        amount: String, packageName: String, productName: String, screenType: String
    ): Map<String, String> {
        // A new map is created on each call and no reference to it escapes this method, so the
        // read-only wrapper returned below cannot change after it is handed out.
        val paramsMap = HashMap<String, String>()
        // Only this builder, the no-outcome notify builder and the request builder add method_id;
        // every other builder carries event_id alone.
        paramsMap["method_id"] = "payresult_show"
        // categoryId and log_tag hold the same literal here and in every other builder in this
        // object. Each builder repeats the literal instead of sharing a constant, so a change must
        // touch every copy.
        paramsMap["categoryId"] = "2015101"
        paramsMap["log_tag"] = "2015101"
        // event_id is the one fixed entry that tells events apart; each builder in this object
        // writes a different literal here.
        paramsMap["event_id"] = "event_id_payresult_show"
        paramsMap["pay_result"] = payResult
        paramsMap["request"] = request
        paramsMap["pay_type"] = payType
        // Key spelling does not follow one convention: country_code is snake_case, while
        // partnerId, packageName and productName keep camelCase. Keys are matched as exact
        // strings, so changing the spelling produces a different key.
        paramsMap["country_code"] = countryCode
        paramsMap["source"] = source
        paramsMap["order"] = order
        paramsMap["token"] = token
        paramsMap["partnerId"] = partnerId
        paramsMap["amount"] = amount
        paramsMap["packageName"] = packageName
        paramsMap["productName"] = productName
        paramsMap["screen_type"] = screenType
        // unmodifiableMap returns a view whose put and remove throw UnsupportedOperationException.
        // The cast fixes the Java platform return type as a non-null Kotlin Map; because generics
        // are erased, only the Map type itself is checked at run time. Iteration order follows
        // HashMap hashing, not the insertion order above.
        return Collections.unmodifiableMap(paramsMap) as Map<String, String>
    }

    /**
     * Builds the pay-type click event with 19 entries: log_tag, categoryId and event_id are fixed,
     * and sixteen come from the arguments. It has no method_id, and it adds currencyCode, isLogin,
     * the prepay fields and action. DefaultPay and defaultPaytype are separate parameters filed
     * under two keys, DefaultPay and default_paytype, so passing one in place of the other
     * compiles without error.
     */
    @JvmStatic
    fun buildPayTypeClickEvent(
        token: String, order: String, partnerId: String, countryCode: String,
        currencyCode: String, amount: String, source: String, packageName: String,
        productName: String, isLogin: String, screenType: String, prePayToken: String,
        isPrePay: String, DefaultPay: String, defaultPaytype: String, action: String
    ): Map<String, String> {
        // log_tag is written before categoryId here, the reverse of the show builder; the order
        // has no effect because a HashMap does not keep it.
        val paramsMap = HashMap<String, String>()
        paramsMap["log_tag"] = "2015101"
        paramsMap["categoryId"] = "2015101"
        paramsMap["event_id"] = "event_id_payresult_paytype_click"
        paramsMap["token"] = token
        paramsMap["order"] = order
        paramsMap["partnerId"] = partnerId
        paramsMap["country_code"] = countryCode
        paramsMap["currencyCode"] = currencyCode
        paramsMap["amount"] = amount
        paramsMap["source"] = source
        paramsMap["packageName"] = packageName
        paramsMap["productName"] = productName
        paramsMap["isLogin"] = isLogin
        paramsMap["screen_type"] = screenType
        paramsMap["prePayToken"] = prePayToken
        paramsMap["isPrePay"] = isPrePay
        // The key is spelled exactly like the parameter. It differs from default_paytype on the
        // next line in case and separator, so the two never overwrite each other.
        paramsMap["DefaultPay"] = DefaultPay
        paramsMap["default_paytype"] = defaultPaytype
        // action is caller-supplied here, while several builders below write a fixed literal into
        // type instead.
        paramsMap["action"] = action
        return Collections.unmodifiableMap(paramsMap) as Map<String, String>
    }

    /**
     * Builds the pay-type change dialog event from the same first fifteen arguments as the click
     * event, with paymentCode in place of action, for 19 entries. All sixteen Strings sit in one
     * positional list, so call sites must match this exact order.
     */
    @JvmStatic
    fun buildPayTypeChangeDialogEvent(token: String, order: String, partnerId: String, countryCode: String, currencyCode: String, amount: String, source: String, packageName: String, productName: String, isLogin: String, screenType: String, prePayToken: String, isPrePay: String, DefaultPay: String, defaultPaytype: String, paymentCode: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        // The _btn and _cancel builders that follow reuse this key set. The cancel builder differs
        // only in event_id; the button builder also adds type.
        map["event_id"] = "event_id_payresult_paytype_change_dialog"
        map["token"] = token
        map["order"] = order
        map["partnerId"] = partnerId
        map["country_code"] = countryCode
        map["currencyCode"] = currencyCode
        map["amount"] = amount
        map["source"] = source
        map["packageName"] = packageName
        map["productName"] = productName
        map["isLogin"] = isLogin
        map["screen_type"] = screenType
        map["prePayToken"] = prePayToken
        map["isPrePay"] = isPrePay
        map["DefaultPay"] = DefaultPay
        map["default_paytype"] = defaultPaytype
        // paymentCode is the only key here that the pay-type dialog builders further down lack.
        map["paymentCode"] = paymentCode
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Takes the change dialog arguments plus a caller-supplied type, for 20 entries. type comes
     * from the caller here and in the space-usage builder. The discount, manual-back,
     * member-benefit, order-detail, default-pay-type, paster and quick-dialog builders write a
     * fixed click or view into the same key.
     */
    @JvmStatic
    fun buildPayTypeChangeDialogClickEvent(token: String, order: String, partnerId: String, countryCode: String, currencyCode: String, amount: String, source: String, packageName: String, productName: String, isLogin: String, screenType: String, prePayToken: String, isPrePay: String, DefaultPay: String, defaultPaytype: String, paymentCode: String, type: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_payresult_paytype_change_dialog_btn"
        map["token"] = token
        map["order"] = order
        map["partnerId"] = partnerId
        map["country_code"] = countryCode
        map["currencyCode"] = currencyCode
        map["amount"] = amount
        map["source"] = source
        map["packageName"] = packageName
        map["productName"] = productName
        map["isLogin"] = isLogin
        map["screen_type"] = screenType
        map["prePayToken"] = prePayToken
        map["isPrePay"] = isPrePay
        map["DefaultPay"] = DefaultPay
        map["default_paytype"] = defaultPaytype
        map["paymentCode"] = paymentCode
        // type is the last parameter, so its position is the only thing separating it from
        // paymentCode in a positional call.
        map["type"] = type
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Uses the same key set and argument order as the change dialog event (19 entries); only
     * event_id ends in _cancel. Both take sixteen Strings, so a call meant for one compiles
     * against the other, and only the method name tells them apart.
     */
    @JvmStatic
    fun buildPayTypeChangeDialogCancelEvent(token: String, order: String, partnerId: String, countryCode: String, currencyCode: String, amount: String, source: String, packageName: String, productName: String, isLogin: String, screenType: String, prePayToken: String, isPrePay: String, DefaultPay: String, defaultPaytype: String, paymentCode: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_payresult_paytype_change_dialog_cancel"
        map["token"] = token
        map["order"] = order
        map["partnerId"] = partnerId
        map["country_code"] = countryCode
        map["currencyCode"] = currencyCode
        map["amount"] = amount
        map["source"] = source
        map["packageName"] = packageName
        map["productName"] = productName
        map["isLogin"] = isLogin
        map["screen_type"] = screenType
        map["prePayToken"] = prePayToken
        map["isPrePay"] = isPrePay
        map["DefaultPay"] = DefaultPay
        map["default_paytype"] = defaultPaytype
        map["paymentCode"] = paymentCode
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Builds the pay-type dialog event from the fifteen shared arguments, for 18 entries. This
     * builder and the button, cancel and show builders below take the same parameter list and fill
     * the same keys; the four differ only in event_id.
     */
    @JvmStatic
    fun buildPayTypeDialogEvent(token: String, order: String, partnerId: String, countryCode: String, currencyCode: String, amount: String, source: String, packageName: String, productName: String, isLogin: String, screenType: String, prePayToken: String, isPrePay: String, DefaultPay: String, defaultPaytype: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_payresult_paytype_dialog"
        map["token"] = token
        map["order"] = order
        map["partnerId"] = partnerId
        map["country_code"] = countryCode
        map["currencyCode"] = currencyCode
        map["amount"] = amount
        map["source"] = source
        map["packageName"] = packageName
        map["productName"] = productName
        map["isLogin"] = isLogin
        map["screen_type"] = screenType
        map["prePayToken"] = prePayToken
        map["isPrePay"] = isPrePay
        map["DefaultPay"] = DefaultPay
        map["default_paytype"] = defaultPaytype
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Same 18 keys and parameter order as the dialog event; event_id ends in _dialog_btn.
     */
    @JvmStatic
    fun buildPayTypeDialogButtonEvent(token: String, order: String, partnerId: String, countryCode: String, currencyCode: String, amount: String, source: String, packageName: String, productName: String, isLogin: String, screenType: String, prePayToken: String, isPrePay: String, DefaultPay: String, defaultPaytype: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_payresult_paytype_dialog_btn"
        map["token"] = token
        map["order"] = order
        map["partnerId"] = partnerId
        map["country_code"] = countryCode
        map["currencyCode"] = currencyCode
        map["amount"] = amount
        map["source"] = source
        map["packageName"] = packageName
        map["productName"] = productName
        map["isLogin"] = isLogin
        map["screen_type"] = screenType
        map["prePayToken"] = prePayToken
        map["isPrePay"] = isPrePay
        map["DefaultPay"] = DefaultPay
        map["default_paytype"] = defaultPaytype
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Same 18 keys and parameter order as the dialog event; event_id ends in _dialog_cancel.
     */
    @JvmStatic
    fun buildPayTypeDialogCancelEvent(token: String, order: String, partnerId: String, countryCode: String, currencyCode: String, amount: String, source: String, packageName: String, productName: String, isLogin: String, screenType: String, prePayToken: String, isPrePay: String, DefaultPay: String, defaultPaytype: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_payresult_paytype_dialog_cancel"
        map["token"] = token
        map["order"] = order
        map["partnerId"] = partnerId
        map["country_code"] = countryCode
        map["currencyCode"] = currencyCode
        map["amount"] = amount
        map["source"] = source
        map["packageName"] = packageName
        map["productName"] = productName
        map["isLogin"] = isLogin
        map["screen_type"] = screenType
        map["prePayToken"] = prePayToken
        map["isPrePay"] = isPrePay
        map["DefaultPay"] = DefaultPay
        map["default_paytype"] = defaultPaytype
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Same 18 keys as the dialog event, with event_id event_id_payresult_paytype_show. No argument
     * is checked, trimmed or skipped, so every key is present in every result whatever value it
     * holds.
     */
    @JvmStatic
    fun buildPayTypeShowEvent(token: String, order: String, partnerId: String, countryCode: String, currencyCode: String, amount: String, source: String, packageName: String, productName: String, isLogin: String, screenType: String, prePayToken: String, isPrePay: String, DefaultPay: String, defaultPaytype: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_payresult_paytype_show"
        map["token"] = token
        map["order"] = order
        map["partnerId"] = partnerId
        map["country_code"] = countryCode
        map["currencyCode"] = currencyCode
        map["amount"] = amount
        map["source"] = source
        map["packageName"] = packageName
        map["productName"] = productName
        map["isLogin"] = isLogin
        map["screen_type"] = screenType
        map["prePayToken"] = prePayToken
        map["isPrePay"] = isPrePay
        map["DefaultPay"] = DefaultPay
        map["default_paytype"] = defaultPaytype
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Extends the fifteen shared arguments with action and resultId, for 20 entries. resultId goes
     * under the snake_case key result_id, while action keeps its own name.
     */
    @JvmStatic
    fun buildPayTypeStatusEvent(token: String, order: String, partnerId: String, countryCode: String, currencyCode: String, amount: String, source: String, packageName: String, productName: String, isLogin: String, screenType: String, prePayToken: String, isPrePay: String, DefaultPay: String, defaultPaytype: String, action: String, resultId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_payresult_paytype_status"
        map["token"] = token
        map["order"] = order
        map["partnerId"] = partnerId
        map["country_code"] = countryCode
        map["currencyCode"] = currencyCode
        map["amount"] = amount
        map["source"] = source
        map["packageName"] = packageName
        map["productName"] = productName
        map["isLogin"] = isLogin
        map["screen_type"] = screenType
        map["prePayToken"] = prePayToken
        map["isPrePay"] = isPrePay
        map["DefaultPay"] = DefaultPay
        map["default_paytype"] = defaultPaytype
        map["action"] = action
        map["result_id"] = resultId
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Short event with 9 entries. The three common literals are joined by token, amount and
     * pay_type from the arguments, ssoid and type set by the builder, and clk_type from the last
     * argument. type is always click here.
     */
    @JvmStatic
    fun buildDiscountToggleEvent(token: String, amount: String, payType: String, clkType: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "pay_result_discount_toggle"
        map["token"] = token
        map["amount"] = amount
        map["pay_type"] = payType
        // No parameter feeds ssoid; the builder sets it itself. The same holds in the manual-back,
        // member-benefit, order-detail and both quick-dialog builders.
        map["ssoid"] = ""
        map["type"] = "click"
        map["clk_type"] = clkType
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Same 9-key shape and parameter list as the discount toggle, including the fixed ssoid and
     * type click; only event_id differs.
     */
    @JvmStatic
    fun buildManualBackEvent(token: String, amount: String, payType: String, clkType: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "pay_result_manual_back"
        map["token"] = token
        map["amount"] = amount
        map["pay_type"] = payType
        map["ssoid"] = ""
        map["type"] = "click"
        map["clk_type"] = clkType
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Same shape as the discount toggle, but the fourth argument goes under url instead of
     * clk_type, so this event has no clk_type key.
     */
    @JvmStatic
    fun buildMemberBenefitEvent(token: String, amount: String, payType: String, url: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "pay_result_member_benefit"
        map["token"] = token
        map["amount"] = amount
        map["pay_type"] = payType
        map["ssoid"] = ""
        map["type"] = "click"
        map["url"] = url
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * One of the three builders that add method_id, giving 10 entries. The first argument goes
     * under result, not pay_result as in the result-show and request builders.
     */
    @JvmStatic
    fun buildNoOutcomeActivityNotifyEvent(result: String, countryCode: String, source: String, order: String, token: String, partnerId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "pay_result_notify_no_outcome_activity"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_pay_result_notify_no_outcome_activity"
        map["result"] = result
        map["country_code"] = countryCode
        map["source"] = source
        map["order"] = order
        map["token"] = token
        map["partnerId"] = partnerId
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Builds the order detail event with 17 entries: twelve arguments, plus ssoid and type click
     * set by the builder. errCode and every other value must already be text, because the map
     * holds Strings only.
     */
    @JvmStatic
    fun buildOrderDetailEvent(token: String, order: String, partnerId: String, countryCode: String, currencyCode: String, amount: String, packageName: String, productName: String, isLogin: String, screenType: String, payType: String, errCode: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "pay_result_order_detail"
        map["token"] = token
        map["ssoid"] = ""
        map["order"] = order
        map["partnerId"] = partnerId
        map["country_code"] = countryCode
        map["currencyCode"] = currencyCode
        map["amount"] = amount
        map["packageName"] = packageName
        map["productName"] = productName
        map["isLogin"] = isLogin
        map["screen_type"] = screenType
        map["pay_type"] = payType
        map["type"] = "click"
        map["errCode"] = errCode
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Builds the request event with 14 entries: four fixed, including method_id, and ten from the
     * arguments. The argument order differs from the result-show builder: here screenType and
     * creditNum come fourth and fifth, before countryCode, so an argument sequence written for one
     * builder does not fit the other.
     */
    @JvmStatic
    fun buildPayResultRequestEvent(payResult: String, request: String, payType: String, screenType: String, creditNum: String, countryCode: String, source: String, order: String, token: String, partnerId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["method_id"] = "payresult_request"
        map["categoryId"] = "2015101"
        map["log_tag"] = "2015101"
        map["event_id"] = "event_id_payresult_request"
        map["pay_result"] = payResult
        map["request"] = request
        map["pay_type"] = payType
        map["screen_type"] = screenType
        // credit_num appears only in this builder.
        map["credit_num"] = creditNum
        map["country_code"] = countryCode
        map["source"] = source
        map["order"] = order
        map["token"] = token
        map["partnerId"] = partnerId
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Builds the space usage event with 7 entries and a caller-supplied type. For example, token
     * "t", order "o", usage "u" and type "x" give log_tag, categoryId, event_id, token=t, order=o,
     * usage=u and type=x.
     */
    @JvmStatic
    fun buildSpaceUsageEvent(token: String, order: String, usage: String, type: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_log_space_usage"
        map["token"] = token
        map["order"] = order
        map["usage"] = usage
        map["type"] = type
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Builds the back event with 8 entries. appVersion and keyType go under the snake_case keys
     * app_version and key_type.
     */
    @JvmStatic
    fun buildPayResultBackEvent(token: String, order: String, appVersion: String, screenType: String,
                                    keyType: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_pay_result_back"
        map["token"] = token
        map["order"] = order
        map["app_version"] = appVersion
        map["screen_type"] = screenType
        map["key_type"] = keyType
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Builds the default-pay-type change dialog event with 17 entries: thirteen arguments plus
     * type set to view. Its parameters start with countryCode and put token near the end, unlike
     * the pay-type builders above that start with token, so a positional call copied from those
     * builders would misfile values. lastDefaultPayType and defaultPaytype are both kept, under
     * lastDefaultPayType and default_paytype.
     */
    @JvmStatic
    fun buildDefaultPayTypeChangeDialogEvent(countryCode: String, currencyCode: String, amount: String, source: String,
                                    packageName: String, productName: String, screenType: String, order: String, partnerId: String,
                                    token: String, payType: String, lastDefaultPayType: String, defaultPaytype: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_payresult_default_paytype_change_dialog"
        map["country_code"] = countryCode
        map["currencyCode"] = currencyCode
        map["amount"] = amount
        map["source"] = source
        map["packageName"] = packageName
        map["productName"] = productName
        map["screen_type"] = screenType
        map["order"] = order
        map["partnerId"] = partnerId
        map["token"] = token
        // view marks this as the display event; the matching _btn builder below writes click.
        map["type"] = "view"
        map["pay_type"] = payType
        map["lastDefaultPayType"] = lastDefaultPayType
        map["default_paytype"] = defaultPaytype
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Same parameters and keys as the default-pay-type dialog event; event_id ends in _btn and
     * type is click instead of view.
     */
    @JvmStatic
    fun buildDefaultPayTypeChangeDialogClickEvent(countryCode: String, currencyCode: String, amount: String, source: String,
                                    packageName: String, productName: String, screenType: String, order: String, partnerId: String,
                                    token: String, payType: String, lastDefaultPayType: String, defaultPaytype: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_payresult_default_paytype_change_dialog_btn"
        map["country_code"] = countryCode
        map["currencyCode"] = currencyCode
        map["amount"] = amount
        map["source"] = source
        map["packageName"] = packageName
        map["productName"] = productName
        map["screen_type"] = screenType
        map["order"] = order
        map["partnerId"] = partnerId
        map["token"] = token
        map["type"] = "click"
        map["pay_type"] = payType
        map["lastDefaultPayType"] = lastDefaultPayType
        map["default_paytype"] = defaultPaytype
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Builds the paster dialog show event with 7 entries and type fixed to view. trackId keeps
     * camelCase while type_id is snake_case.
     */
    @JvmStatic
    fun buildPasterDialogShowEvent(token: String, typeId: String, trackId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_paster_dialog"
        map["token"] = token
        map["type"] = "view"
        map["type_id"] = typeId
        map["trackId"] = trackId
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Same keys and parameters as the paster show event; event_id ends in _click and type is
     * click.
     */
    @JvmStatic
    fun buildPasterDialogClickEvent(token: String, typeId: String, trackId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_paster_dialog_click"
        map["token"] = token
        map["type"] = "click"
        map["type_id"] = typeId
        map["trackId"] = trackId
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Builds the paster close event with 6 entries. It has no trackId parameter, so this event
     * never carries that key. For example, token "t" and typeId "a" give log_tag, categoryId,
     * event_id_paster_dialog_close, token=t, type=click and type_id=a.
     */
    @JvmStatic
    fun buildPasterDialogCloseEvent(token: String, typeId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "event_id_paster_dialog_close"
        map["token"] = token
        map["type"] = "click"
        map["type_id"] = typeId
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Builds the largest event: 19 arguments plus log_tag, categoryId, event_id, ssoid and type,
     * for 24 entries. PayVersionName and PayVersionCode are stored under keys spelled exactly like
     * the parameters. imei, ouid, guid and os_version are copied as given, like every other value.
     */
    @JvmStatic
    fun buildQuickDialogEvent(token: String, order: String, partnerId: String, countryCode: String, currencyCode: String,
                              amount: String, source: String, packageName: String, productName: String, appVersion: String,
                              PayVersionName: String, PayVersionCode: String, isLogin: String, imei: String, ouid: String,
                              guid: String, osVersion: String, screenType: String, trackId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "quick_dialog"
        map["token"] = token
        map["ssoid"] = ""
        map["order"] = order
        map["partnerId"] = partnerId
        map["country_code"] = countryCode
        map["currencyCode"] = currencyCode
        map["amount"] = amount
        map["source"] = source
        map["packageName"] = packageName
        map["productName"] = productName
        map["app_version"] = appVersion
        map["PayVersionName"] = PayVersionName
        map["PayVersionCode"] = PayVersionCode
        map["isLogin"] = isLogin
        map["imei"] = imei
        map["ouid"] = ouid
        map["guid"] = guid
        map["os_version"] = osVersion
        map["screen_type"] = screenType
        // type is view for the display event; the button builder below writes click into the same
        // key.
        map["type"] = "view"
        map["trackId"] = trackId
        return Collections.unmodifiableMap(map) as Map<String, String>
    }

    /**
     * Same parameter list and keys as the quick dialog event; event_id is quick_dialog_btn and
     * type is click.
     */
    @JvmStatic
    fun buildQuickDialogButtonEvent(token: String, order: String, partnerId: String, countryCode: String, currencyCode: String,
                                    amount: String, source: String, packageName: String, productName: String, appVersion: String,
                                    PayVersionName: String, PayVersionCode: String, isLogin: String, imei: String, ouid: String,
                                    guid: String, osVersion: String, screenType: String, trackId: String): Map<String, String> {
        val map = HashMap<String, String>()
        map["log_tag"] = "2015101"
        map["categoryId"] = "2015101"
        map["event_id"] = "quick_dialog_btn"
        map["token"] = token
        map["ssoid"] = ""
        map["order"] = order
        map["partnerId"] = partnerId
        map["country_code"] = countryCode
        map["currencyCode"] = currencyCode
        map["amount"] = amount
        map["source"] = source
        map["packageName"] = packageName
        map["productName"] = productName
        map["app_version"] = appVersion
        map["PayVersionName"] = PayVersionName
        map["PayVersionCode"] = PayVersionCode
        map["isLogin"] = isLogin
        map["imei"] = imei
        map["ouid"] = ouid
        map["guid"] = guid
        map["os_version"] = osVersion
        map["screen_type"] = screenType
        // This is the only entry, besides event_id, that differs from the quick dialog view event.
        map["type"] = "click"
        map["trackId"] = trackId
        return Collections.unmodifiableMap(map) as Map<String, String>
    }
}

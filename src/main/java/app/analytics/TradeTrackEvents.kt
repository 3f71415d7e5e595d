/*
 * Turns the caller's string values for pay page, recharge, voucher and trade-center events into
 * tracking maps, with one static builder per event. Each builder fills a new HashMap with four
 * identifier entries (method_id, categoryId, log_tag and event_id), copies each of its arguments
 * under a fixed key, adds any literal flags that event needs, and returns a read-only view. The
 * object has no fields, so calls share no state and can run in any order. Values are stored
 * exactly as passed, with no trimming, defaulting or parsing. Key spelling and case differ between
 * builders and are part of each map's shape.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

/**
 * Builders for pay page tracking event parameter maps.
 */
object TradeTrackEvents {

    /**
     * Fingerprint dialog view event, with nine entries: six are fixed and three come from the
     * caller. The payment type goes under lowercase paytype, not the pay_type key that several
     * other builders use, and since keys are case- and spelling-sensitive these are different
     * entries. Because the parameters are non-null Kotlin types, a Java caller passing null gets a
     * NullPointerException before any map is built.
     */
    @JvmStatic
    fun buildFingerprintVerifyDialogParams(
        reqpkg: String,
        paytype: String,
        token: String
    ): Map<String, String> {
        // Each call starts from an empty map of its own. One event's entries never reach another
        // event's map, and no locking is needed.
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_show_fingerprint_verify_dialog"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "fingerprint_verify_dialog"
        params["type"] = "view"
        // ssoid is written as a blank literal rather than taken from an argument, so the key is
        // always present and a caller cannot set its value.
        params["ssoid"] = ""
        params["reqpkg"] = reqpkg
        params["paytype"] = paytype
        params["token"] = token
        // The unmodifiable view throws UnsupportedOperationException on put, remove or clear. The
        // backing HashMap stays local to this method, so once the map is returned nothing can
        // change its entries. Every builder in this object ends the same way.
        return Collections.unmodifiableMap(params)
    }

    /**
     * Trade-center pay button click, the widest of the builders that carry bizNode, bizCode and
     * bizResult: 13 arguments plus seven literals give 20 entries. actualAmount, currentChannel,
     * currentVoucher and combineOrderInfo are stored as the caller's strings, and the builder does
     * no arithmetic, parsing or formatting on the amount.
     */
    @JvmStatic
    fun buildTradeCenterPayButtonClickParams(
        order: String,
        token: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payBizScene: String,
        screenType: String,
        attachCheckBox: String,
        currentChannel: String,
        currentVoucher: String,
        combineOrderInfo: String,
        actualAmount: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_pay_btn_click"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_pay_btn_click"
        params["order"] = order
        params["token"] = token
        params["prePayToken"] = prePayToken
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["payBizScene"] = payBizScene
        // report, dataType and dcs_upload are literals that do not depend on any argument. The
        // same three keys appear in many trade-center builders, so changing them here alone would
        // make this event's map differ from its siblings.
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        params["dcs_upload"] = "enable"
        // This builder writes screenType in camel case, while many others write screen_type. Map
        // keys are case-sensitive, so the two are separate entries.
        params["screenType"] = screenType
        params["attachCheckBox"] = attachCheckBox
        params["currentChannel"] = currentChannel
        params["currentVoucher"] = currentVoucher
        params["combineOrderInfo"] = combineOrderInfo
        params["actualAmount"] = actualAmount
        return Collections.unmodifiableMap(params)
    }

    /**
     * Voucher item click, with 16 entries. Its first eight arguments match
     * buildItemVoucherShowParams key for key. It then adds result_id, coupon_type and btn_statues
     * and fixes type to click. The camel-case arguments countryCode, vipKbcouponId and kbcouponId
     * are stored under snake-case keys.
     */
    @JvmStatic
    fun buildItemVoucherClickParams(
        moreVouInfo: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String,
        vipKbcouponId: String,
        kbcouponId: String,
        resultId: String,
        couponType: String,
        btnStatues: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "item_vou_click"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_kbcoupon_click"
        params["moreVouInfo"] = moreVouInfo
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        params["vip_kbcoupon_id"] = vipKbcouponId
        params["kbcoupon_id"] = kbcouponId
        params["result_id"] = resultId
        params["coupon_type"] = couponType
        params["btn_statues"] = btnStatues
        params["type"] = "click"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Trade-center pay center exposure, with 17 entries. Its event_id is the same string that
     * buildPayCenterExposureParams writes, while its method_id differs. Maps from the two builders
     * therefore share event_id and can be told apart only by method_id and their other keys.
     */
    @JvmStatic
    fun buildTradeCenterPayCenterExposureParams(
        order: String,
        prePayToken: String,
        token: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payBizScene: String,
        tradeCenterType: String,
        screenType: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_pay_center_exposure"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_pay_center_exposure"
        params["order"] = order
        params["prePayToken"] = prePayToken
        params["token"] = token
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["payBizScene"] = payBizScene
        params["tradeCenterType"] = tradeCenterType
        params["report"] = "DCSPR"
        params["screenType"] = screenType
        params["dataType"] = "1"
        params["dcs_upload"] = "enable"
        // uploadNow is a literal. Of the builders that set report, this is the only one that also
        // sets uploadNow.
        params["uploadNow"] = "Y"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Voucher item view, with 13 entries. It is the show counterpart of
     * buildItemVoucherClickParams: the same eight argument keys, type view instead of click, and
     * no result_id, coupon_type or btn_statues.
     */
    @JvmStatic
    fun buildItemVoucherShowParams(
        moreVouInfo: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String,
        vipKbcouponId: String,
        kbcouponId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "item_vou_show"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_kbcoupon_show"
        params["moreVouInfo"] = moreVouInfo
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        params["vip_kbcoupon_id"] = vipKbcouponId
        params["kbcoupon_id"] = kbcouponId
        params["type"] = "view"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Payment-code-empty step, with 15 entries. Besides order, token, prePayToken and the biz
     * fields, it carries bizErrorMsg. The seven-argument trade-center builders such as
     * buildStartConfirmChannelInfoParams do not take it. In the argument list bizErrorMsg comes
     * before payBizScene.
     */
    @JvmStatic
    fun buildPaymentCodeEmptyParams(
        order: String,
        token: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payBizScene: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_payment_code_empty"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_payment_code_empty"
        params["order"] = order
        params["token"] = token
        params["prePayToken"] = prePayToken
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["bizErrorMsg"] = bizErrorMsg
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Voucher entry view, with 14 entries. isAdd, isKbcoupon and isAwait arrive as strings and are
     * stored unchanged under is_add, is_kbcoupon and is_await. No boolean conversion happens, so
     * the caller decides their spelling. buildPayCenterVouClickParams writes the same four voucher
     * keys, including coupon_name.
     */
    @JvmStatic
    fun buildKbcouponEntryShowParams(
        partnerId: String,
        order: String,
        token: String,
        source: String,
        isAdd: String,
        isKbcoupon: String,
        isAwait: String,
        screenType: String,
        couponName: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "kbcoupon_entry_show"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_kbcoupon_entry_show"
        params["partnerId"] = partnerId
        params["order"] = order
        params["token"] = token
        params["source"] = source
        params["is_add"] = isAdd
        params["is_kbcoupon"] = isKbcoupon
        params["is_await"] = isAwait
        params["screen_type"] = screenType
        params["coupon_name"] = couponName
        params["type"] = "view"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Trade-center result query, with 11 entries: the identifiers and the seven caller fields
     * only, with no type, report or upload literals. The country code goes under camel-case
     * countryCode. The other builders that take a country code write it as country_code.
     */
    @JvmStatic
    fun buildTradeCenterQueryResultParams(
        token: String,
        paymentCode: String,
        countryCode: String,
        prePayToken: String,
        reqInfo: String,
        payReqId: String,
        contractCode: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_query_result"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_query_result"
        params["token"] = token
        params["paymentCode"] = paymentCode
        params["countryCode"] = countryCode
        params["prePayToken"] = prePayToken
        // reqInfo goes under snake-case req_info, while payReqId and contractCode keep camel case.
        // This mix is part of the map's shape and has to be kept when keys are changed.
        params["req_info"] = reqInfo
        params["payReqId"] = payReqId
        params["contractCode"] = contractCode
        return Collections.unmodifiableMap(params)
    }

    /**
     * Kebi recharge detail pay click, with 26 entries: 21 arguments, four identifiers and type
     * click. buildPlatformLimitDiscountParams writes the same device fields but a blank ssoid,
     * whereas this builder takes ssoid as an argument. PayVersionName and PayVersionCode carry
     * capital initials, next to app_version and os_version in snake case.
     */
    @JvmStatic
    fun buildKebiRechargeDetailPayParams(
        countryCode: String,
        currencyCode: String,
        amount: String,
        packageName: String,
        productName: String,
        appVersion: String,
        payVersionName: String,
        payVersionCode: String,
        isLogin: String,
        osVersion: String,
        imei: String,
        ouid: String,
        guid: String,
        screenType: String,
        order: String,
        partnerId: String,
        ssoid: String,
        reqpkg: String,
        token: String,
        cnt: String,
        payType: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "kebi_detail_pay"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "kebi_detail_pay"
        params["type"] = "click"
        params["country_code"] = countryCode
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["packageName"] = packageName
        params["productName"] = productName
        params["app_version"] = appVersion
        params["PayVersionName"] = payVersionName
        params["PayVersionCode"] = payVersionCode
        params["isLogin"] = isLogin
        params["os_version"] = osVersion
        // imei, ouid and guid are copied verbatim from the arguments. The builder does not read or
        // derive any device value itself.
        params["imei"] = imei
        params["ouid"] = ouid
        params["guid"] = guid
        params["screen_type"] = screenType
        params["order"] = order
        params["partnerId"] = partnerId
        params["ssoid"] = ssoid
        params["reqpkg"] = reqpkg
        params["token"] = token
        params["cnt"] = cnt
        params["pay_type"] = payType
        return Collections.unmodifiableMap(params)
    }

    /**
     * Result of the trade-center query, with 11 entries. Compared with
     * buildTradeCenterQueryResultParams it drops countryCode and reqInfo and adds result and
     * status. The two maps carry method_id and event_id values that differ only by the _res
     * suffix. There is still no type or report literal.
     */
    @JvmStatic
    fun buildTradeCenterQueryResultResParams(
        token: String,
        paymentCode: String,
        prePayToken: String,
        payReqId: String,
        contractCode: String,
        result: String,
        status: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_query_result_res"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_query_result_res"
        params["token"] = token
        params["paymentCode"] = paymentCode
        params["prePayToken"] = prePayToken
        params["payReqId"] = payReqId
        params["contractCode"] = contractCode
        params["result"] = result
        params["status"] = status
        return Collections.unmodifiableMap(params)
    }

    /**
     * Recharge banner view, with seven entries. method_id and event_id hold the same string here,
     * and type is fixed to view. buildKebiRechargeBannerClickParams is the click counterpart: it
     * keeps these keys and adds jump_url.
     */
    @JvmStatic
    fun buildKebiRechargeBannerParams(
        token: String,
        trackId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "kebi_recharge_banner"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "kebi_recharge_banner"
        params["token"] = token
        params["type"] = "view"
        params["trackId"] = trackId
        return Collections.unmodifiableMap(params)
    }

    /**
     * Start of confirm channel info, with 14 entries from seven arguments and seven literals.
     * buildStartConfirmChannelInfoSuccessParams takes the same seven arguments in the same order
     * and writes the same keys, so the two maps differ only in method_id and event_id. The fail
     * variant adds bizErrorMsg.
     */
    @JvmStatic
    fun buildStartConfirmChannelInfoParams(
        order: String,
        token: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payBizScene: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_start_confirm_channel_info"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_start_confirm_channel_info"
        params["order"] = order
        params["token"] = token
        params["prePayToken"] = prePayToken
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Banner click, with eight entries: the view builder's keys plus jump_url, and type click
     * instead of view. The URL string is stored as given; nothing here checks, parses or encodes
     * it, and an empty string is kept as an empty entry.
     */
    @JvmStatic
    fun buildKebiRechargeBannerClickParams(
        token: String,
        trackId: String,
        jumpUrl: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "kebi_recharge_banner_clk"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "kebi_recharge_banner_clk"
        params["token"] = token
        params["type"] = "click"
        params["trackId"] = trackId
        params["jump_url"] = jumpUrl
        return Collections.unmodifiableMap(params)
    }

    /**
     * Failed confirm channel info, with 15 entries: the start builder's 14 plus bizErrorMsg. The
     * argument order puts bizErrorMsg before payBizScene. A positional call copied from the
     * seven-argument builders, with one value appended at the end, would put the scene into
     * bizErrorMsg and the message into payBizScene.
     */
    @JvmStatic
    fun buildStartConfirmChannelInfoFailParams(
        order: String,
        token: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payBizScene: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_start_confirm_channel_info_fail"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_start_confirm_channel_info_fail"
        params["order"] = order
        params["token"] = token
        params["prePayToken"] = prePayToken
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["bizErrorMsg"] = bizErrorMsg
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Recharge click, with nine entries. kebiBalance, kebiRecharge and isAction go under
     * snake-case keys, and type is click. The balance is stored as the caller's string with no
     * numeric check, so an empty or non-numeric value goes into the map unchanged.
     */
    @JvmStatic
    fun buildKebiRechargeClickParams(
        token: String,
        kebiBalance: String,
        kebiRecharge: String,
        isAction: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "kebi_recharge_clk"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "kebi_recharge_clk"
        params["token"] = token
        params["type"] = "click"
        params["kebi_balance"] = kebiBalance
        params["kebi_recharge"] = kebiRecharge
        params["is_action"] = isAction
        return Collections.unmodifiableMap(params)
    }

    /**
     * Successful confirm channel info, with 14 entries. It has the same argument order and keys as
     * buildStartConfirmChannelInfoParams, and its method_id and event_id end in _success. The
     * report, dataType and dcs_upload literals are identical to the start builder's.
     */
    @JvmStatic
    fun buildStartConfirmChannelInfoSuccessParams(
        order: String,
        token: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payBizScene: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_start_confirm_channel_info_success"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_start_confirm_channel_info_success"
        params["order"] = order
        params["token"] = token
        params["prePayToken"] = prePayToken
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Token-only click event, with six entries. For example, token "t1" gives method_id and
     * event_id both set to kebi_recharge_manual, categoryId and log_tag set to the shared literal,
     * token t1 and type click. buildKebiRechargeServeParams builds the same shape with its own
     * identifiers.
     */
    @JvmStatic
    fun buildKebiRechargeManualParams(
        token: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "kebi_recharge_manual"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "kebi_recharge_manual"
        params["token"] = token
        params["type"] = "click"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Failed virtual-asset voucher use, with 15 entries. It has the same argument order and keys
     * as buildStartConfirmChannelInfoFailParams, so only method_id and event_id separate the two
     * maps. bizErrorMsg again precedes payBizScene in the argument list.
     */
    @JvmStatic
    fun buildUseVirtualAssetsVouFailParams(
        order: String,
        token: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payBizScene: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_use_virtual_assets_vou_fail"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_use_virtual_assets_vou_fail"
        params["order"] = order
        params["token"] = token
        params["prePayToken"] = prePayToken
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["bizErrorMsg"] = bizErrorMsg
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Recharge page view, with six entries: the token-only shape of the manual and serve builders
     * with type view instead of click. Identical method_id and event_id strings are written.
     */
    @JvmStatic
    fun buildKebiRechargePageParams(
        token: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "kebi_recharge_page"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "kebi_recharge_page"
        params["token"] = token
        params["type"] = "view"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Trade order creation result, with 16 entries. Here bizErrorMsg is the last parameter, after
     * payBizScene, and payType is written as pay_type. A positional call modelled on the fail
     * builders, which place bizErrorMsg before payBizScene, would swap these two values.
     */
    @JvmStatic
    fun buildTradeCreatePayOrderResultParams(
        order: String,
        token: String,
        prePayToken: String,
        payType: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payBizScene: String,
        bizErrorMsg: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_create_pay_order_result"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_create_pay_order_result"
        params["order"] = order
        params["token"] = token
        params["prePayToken"] = prePayToken
        params["pay_type"] = payType
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["payBizScene"] = payBizScene
        params["bizErrorMsg"] = bizErrorMsg
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Token-only click with its own identifiers. Its six entries match the shape of
     * buildKebiRechargeManualParams exactly, so only the shared method_id and event_id string
     * tells the two events apart.
     */
    @JvmStatic
    fun buildKebiRechargeServeParams(
        token: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "kebi_recharge_serve"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "kebi_recharge_serve"
        params["token"] = token
        params["type"] = "click"
        return Collections.unmodifiableMap(params)
    }

    /**
     * User-has-balance event, with 11 entries: the five common order fields plus uploadNow and
     * dcs_upload, and no type. buildKokoCoinChargeParams takes the same five arguments in the same
     * order but adds neither upload literal.
     */
    @JvmStatic
    fun buildUserHasBalanceParams(
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "user_has_balance"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_user_has_balance"
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        params["uploadNow"] = "Y"
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Kecoin deduct click, with 18 entries. Its twelve arguments match buildKecoinDeductFailParams
     * except the last, which here goes into choose_dedect_type. ssoid is blank and type is click.
     * isLogin is stored as the caller's string, not converted to a boolean.
     */
    @JvmStatic
    fun buildKecoinDeductClickParams(
        countryCode: String,
        currencyCode: String,
        amount: String,
        source: String,
        packageName: String,
        productName: String,
        isLogin: String,
        screenType: String,
        order: String,
        partnerId: String,
        token: String,
        chooseDedectType: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "kecoin_deduct_clk"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_kecoin_deduct_clk"
        params["country_code"] = countryCode
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["source"] = source
        params["packageName"] = packageName
        params["productName"] = productName
        params["isLogin"] = isLogin
        params["screen_type"] = screenType
        params["order"] = order
        params["partnerId"] = partnerId
        params["ssoid"] = ""
        params["token"] = token
        params["type"] = "click"
        params["choose_dedect_type"] = chooseDedectType
        return Collections.unmodifiableMap(params)
    }

    /**
     * Kecoin deduct failure, with 18 entries. It has the same layout as the click builder, but the
     * last field is fail_reason and type is view rather than click. The reason string is stored as
     * passed, including an empty value.
     */
    @JvmStatic
    fun buildKecoinDeductFailParams(
        countryCode: String,
        currencyCode: String,
        amount: String,
        source: String,
        packageName: String,
        productName: String,
        isLogin: String,
        screenType: String,
        order: String,
        partnerId: String,
        token: String,
        failReason: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "kecoin_deduct_fail"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_kecoin_deduct_fail"
        params["country_code"] = countryCode
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["source"] = source
        params["packageName"] = packageName
        params["productName"] = productName
        params["isLogin"] = isLogin
        params["screen_type"] = screenType
        params["order"] = order
        params["partnerId"] = partnerId
        params["ssoid"] = ""
        params["token"] = token
        params["type"] = "view"
        params["fail_reason"] = failReason
        return Collections.unmodifiableMap(params)
    }

    /**
     * Kecoin entry click, with 17 entries: the deduct builders' first eleven fields with no
     * trailing extra field, plus blank ssoid and type click. buildCreditEnterParams takes the same
     * eleven arguments in the same order and writes the same keys; only method_id and event_id
     * differ.
     */
    @JvmStatic
    fun buildKecoinEnterParams(
        countryCode: String,
        currencyCode: String,
        amount: String,
        source: String,
        packageName: String,
        productName: String,
        isLogin: String,
        screenType: String,
        order: String,
        partnerId: String,
        token: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "kecoin_enter"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_kecoin_enter"
        params["country_code"] = countryCode
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["source"] = source
        params["packageName"] = packageName
        params["productName"] = productName
        params["isLogin"] = isLogin
        params["screen_type"] = screenType
        params["order"] = order
        params["partnerId"] = partnerId
        params["ssoid"] = ""
        params["token"] = token
        params["type"] = "click"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Coin charge event, with nine entries: four identifiers and the five common order fields,
     * with no type or upload literals. buildPaymentsLoadErrorParams, buildSettingClickParams and
     * buildPayResultParams produce maps with the same keys.
     */
    @JvmStatic
    fun buildKokoCoinChargeParams(
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "koko_coin_charge"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_koko_coin_charge"
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        return Collections.unmodifiableMap(params)
    }

    /**
     * More-voucher click, with ten entries: the five common order fields plus moreVouInfo.
     * buildShowMoreVouParams takes the same arguments in the same order and writes the same keys.
     * There is no type literal here, unlike the item voucher builders.
     */
    @JvmStatic
    fun buildMoreVouClickParams(
        moreVouInfo: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "more_vou_click"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_more_vou_click"
        params["moreVouInfo"] = moreVouInfo
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        return Collections.unmodifiableMap(params)
    }

    /**
     * Pay center exposure with timing fields, with 22 entries. appTime, sdkTime and systime are
     * stored as the strings passed in. The builder neither reads a clock nor computes a
     * difference, so a caller that wants a duration must work it out before the call. It sets
     * dcs_upload but not uploadNow.
     */
    @JvmStatic
    fun buildPayCenterExposureParams(
        isLogin: String,
        appTime: String,
        sdkTime: String,
        screenType: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String,
        currencyCode: String,
        amount: String,
        systime: String,
        packageName: String,
        productName: String,
        appVersion: String,
        contractType: String,
        isDirect: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "pay_center_exposure"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_pay_center_exposure"
        params["isLogin"] = isLogin
        params["appTime"] = appTime
        params["sdkTime"] = sdkTime
        params["screen_type"] = screenType
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["systime"] = systime
        params["packageName"] = packageName
        params["productName"] = productName
        params["app_version"] = appVersion
        params["contract_type"] = contractType
        params["is_direct"] = isDirect
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * More channel click, with 17 entries and no type or upload literals. defaultPay goes under
     * DefaultPay with a capital D, lastDefaultPayType keeps camel case, and prePayToken sits among
     * fields that are otherwise in the product-selection layout.
     */
    @JvmStatic
    fun buildPayCenterMoreChannelClickParams(
        countryCode: String,
        currencyCode: String,
        amount: String,
        source: String,
        packageName: String,
        productName: String,
        screenType: String,
        order: String,
        prePayToken: String,
        partnerId: String,
        token: String,
        defaultPay: String,
        lastDefaultPayType: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "pay_center_more_channel_click"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_pay_center_more_channel_click"
        params["country_code"] = countryCode
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["source"] = source
        params["packageName"] = packageName
        params["productName"] = productName
        params["screen_type"] = screenType
        params["order"] = order
        params["prePayToken"] = prePayToken
        params["partnerId"] = partnerId
        params["token"] = token
        params["DefaultPay"] = defaultPay
        params["lastDefaultPayType"] = lastDefaultPayType
        return Collections.unmodifiableMap(params)
    }

    /**
     * Out-dialog click, with 11 entries. Its event_id ends in _os, while method_id has no such
     * suffix. It fixes type to click and sets both dcs_upload and uploadNow. from and trackId are
     * also written by buildPayCenterOutDialogExposureParams under the same keys.
     */
    @JvmStatic
    fun buildPayCenterOutDialogClickParams(
        dialogClickType: String,
        token: String,
        from: String,
        trackId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "pay_center_out_dialog_click"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_pay_center_out_dialog_click_os"
        params["dialog_click_type"] = dialogClickType
        params["token"] = token
        params["from"] = from
        params["trackId"] = trackId
        params["type"] = "click"
        params["dcs_upload"] = "enable"
        params["uploadNow"] = "Y"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Out-dialog exposure, with 16 entries, type view and no upload literals. dialog_voucherId
     * mixes snake and camel case in one key, and is_service_information takes its caller string
     * unchanged.
     */
    @JvmStatic
    fun buildPayCenterOutDialogExposureParams(
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String,
        isServiceInformation: String,
        dialogContent: String,
        dialogVoucherId: String,
        from: String,
        screenType: String,
        trackId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "pay_center_out_dialog_exposure"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_pay_center_out_dialog_exposure"
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        params["is_service_information"] = isServiceInformation
        params["dialog_content"] = dialogContent
        params["dialog_voucherId"] = dialogVoucherId
        params["from"] = from
        params["screen_type"] = screenType
        params["trackId"] = trackId
        params["type"] = "view"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Product selection click, with 17 entries. payType and payPrd go to pay_type and pay_prd.
     * type is fixed to click whatever payType holds, so the two type-like keys never overwrite
     * each other.
     */
    @JvmStatic
    fun buildPayCenterProductSelParams(
        countryCode: String,
        currencyCode: String,
        amount: String,
        source: String,
        packageName: String,
        productName: String,
        screenType: String,
        order: String,
        partnerId: String,
        token: String,
        payType: String,
        payPrd: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "pay_center_product_sel"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_pay_center_product_sel"
        params["country_code"] = countryCode
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["source"] = source
        params["packageName"] = packageName
        params["productName"] = productName
        params["screen_type"] = screenType
        params["order"] = order
        params["partnerId"] = partnerId
        params["token"] = token
        params["type"] = "click"
        params["pay_type"] = payType
        params["pay_prd"] = payPrd
        return Collections.unmodifiableMap(params)
    }

    /**
     * Pay center voucher click, with 17 entries. availableNum and detailedVou keep camel case. The
     * is_add, is_kbcoupon, is_await and coupon_name group matches buildKbcouponEntryShowParams,
     * and type is click.
     */
    @JvmStatic
    fun buildPayCenterVouClickParams(
        availableNum: String,
        detailedVou: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String,
        screenType: String,
        isAdd: String,
        isKbcoupon: String,
        isAwait: String,
        couponName: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "pay_center_vou_click"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_pay_center_vou_click"
        params["availableNum"] = availableNum
        params["detailedVou"] = detailedVou
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        params["screen_type"] = screenType
        params["is_add"] = isAdd
        params["is_kbcoupon"] = isKbcoupon
        params["is_await"] = isAwait
        params["coupon_name"] = couponName
        params["type"] = "click"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Pay button click, with 26 entries, the same size as buildKebiRechargeDetailPayParams.
     * Several flag-like strings (isLogin, isTicketFinished, isDirect, isQuick) and creditNum are
     * stored exactly as given. dcs_upload and uploadNow are added as literals.
     */
    @JvmStatic
    fun buildPayClickParams(
        isLogin: String,
        isTicketFinished: String,
        payType: String,
        screenType: String,
        payButtonType: String,
        creditNum: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String,
        currencyCode: String,
        amount: String,
        packageName: String,
        productName: String,
        appVersion: String,
        contractType: String,
        isDirect: String,
        addId: String,
        isQuick: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "pay_click"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_pay_click"
        params["isLogin"] = isLogin
        params["is_ticket_finished"] = isTicketFinished
        params["pay_type"] = payType
        params["screen_type"] = screenType
        params["pay_button_type"] = payButtonType
        params["credit_num"] = creditNum
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["packageName"] = packageName
        params["productName"] = productName
        params["app_version"] = appVersion
        params["contract_type"] = contractType
        params["is_direct"] = isDirect
        params["add_id"] = addId
        params["is_quick"] = isQuick
        params["dcs_upload"] = "enable"
        params["uploadNow"] = "Y"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Pay type exposure, with 23 entries. Its event_id reads pay_types, plural, while method_id
     * reads pay_type, so the two identifiers are not simple variants of each other. dcs_upload and
     * uploadNow are both set.
     */
    @JvmStatic
    fun buildPayTypeExposureParams(
        payType: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String,
        isLogin: String,
        screenType: String,
        currencyCode: String,
        amount: String,
        systime: String,
        packageName: String,
        productName: String,
        appVersion: String,
        contractType: String,
        isDirect: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "pay_type_exposure"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_pay_types_exposure"
        params["pay_type"] = payType
        // payments_exposure_page is a literal here and in the payment code exposure builders. No
        // builder in this object takes it from an argument.
        params["payments_exposure_page"] = "pay"
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        params["isLogin"] = isLogin
        params["screen_type"] = screenType
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["systime"] = systime
        params["packageName"] = packageName
        params["productName"] = productName
        params["app_version"] = appVersion
        params["contract_type"] = contractType
        params["is_direct"] = isDirect
        params["dcs_upload"] = "enable"
        params["uploadNow"] = "Y"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Pay types click, with 21 entries. isShow and isAuto go to is_show and is_auto. Like the
     * exposure builder it sets dcs_upload and uploadNow, but it has no systime, contract_type,
     * is_direct or payments_exposure_page key.
     */
    @JvmStatic
    fun buildPayTypesClickParams(
        payType: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String,
        isLogin: String,
        screenType: String,
        currencyCode: String,
        amount: String,
        packageName: String,
        productName: String,
        appVersion: String,
        isShow: String,
        isAuto: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "pay_types_click"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_pay_types_click"
        params["pay_type"] = payType
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        params["isLogin"] = isLogin
        params["screen_type"] = screenType
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["packageName"] = packageName
        params["productName"] = productName
        params["app_version"] = appVersion
        params["is_show"] = isShow
        params["is_auto"] = isAuto
        params["dcs_upload"] = "enable"
        params["uploadNow"] = "Y"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Pay center time, with 13 entries. The time argument is a caller string, and nothing here
     * measures elapsed time. Its event_id contains in_paycenter while method_id does not, and both
     * upload literals are set.
     */
    @JvmStatic
    fun buildPaycenterTimeParams(
        time: String,
        screenType: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "paycenter_time"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_in_paycenter_time"
        params["time"] = time
        params["screen_type"] = screenType
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        params["dcs_upload"] = "enable"
        params["uploadNow"] = "Y"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Buy place click, with 13 entries and no type or upload literals. selected and transType keep
     * camel case. buildShowBuyPlaceParams writes the same buyPlaceId and packageName keys for the
     * show event.
     */
    @JvmStatic
    fun buildBuyPlaceClickParams(
        selected: String,
        transType: String,
        packageName: String,
        buyPlaceId: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "buy_place_click"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_buy_place_click"
        params["selected"] = selected
        params["transType"] = transType
        params["packageName"] = packageName
        params["buyPlaceId"] = buyPlaceId
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        return Collections.unmodifiableMap(params)
    }

    /**
     * Payment code exposure, with 17 entries. buildQuickPaymentCodeExposureParams takes the same
     * nine arguments in the same order and writes the same keys, so the two differ only in
     * method_id and event_id. tradeCenterType comes last in both argument lists.
     */
    @JvmStatic
    fun buildPaymentCodeExposureParams(
        payType: String,
        token: String,
        order: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payBizScene: String,
        tradeCenterType: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "payment_code_exposure"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_payment_code_exposure"
        params["pay_type"] = payType
        params["payments_exposure_page"] = "pay"
        params["token"] = token
        params["dcs_upload"] = "enable"
        params["order"] = order
        params["prePayToken"] = prePayToken
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        params["tradeCenterType"] = tradeCenterType
        return Collections.unmodifiableMap(params)
    }

    /**
     * Calculation server failure, with 17 entries. code and msg are separate keys alongside
     * bizCode and bizErrorMsg, and nothing copies one into the other.
     * buildTradeCenterChannelLimitFailParams has the same argument list and keys.
     */
    @JvmStatic
    fun buildCalculateServerFailParams(
        code: String,
        msg: String,
        order: String,
        token: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payBizScene: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "calculate_server_fail"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_calculate_server_fail"
        params["code"] = code
        params["msg"] = msg
        params["order"] = order
        params["token"] = token
        params["prePayToken"] = prePayToken
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["bizErrorMsg"] = bizErrorMsg
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Payments load error, with nine entries in the plain five-field order shape under its own
     * identifiers. Any error detail must be carried elsewhere, since this builder takes no code or
     * message.
     */
    @JvmStatic
    fun buildPaymentsLoadErrorParams(
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "payments_load_error"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_payments_load_error"
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        return Collections.unmodifiableMap(params)
    }

    /**
     * Child account intercept, with 19 entries and no type or upload literals.
     * buildChildAccountValidateResultParams takes the same fifteen arguments in the same order and
     * writes the same keys, but with different method_id and event_id values.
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
        appVersion: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "child_account_intercept"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_child_account_intercept"
        params["result"] = result
        params["code"] = code
        params["msg"] = msg
        params["partnerId"] = partnerId
        params["order"] = order
        params["token"] = token
        params["source"] = source
        params["screen_type"] = screenType
        params["pay_type"] = payType
        params["scene"] = scene
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["packageName"] = packageName
        params["productName"] = productName
        params["app_version"] = appVersion
        return Collections.unmodifiableMap(params)
    }

    /**
     * Pay types exposure failure, with 16 entries. event_id ends in _error while method_id ends in
     * _fail. buildPaytypesExposureFailUploadParams is a two-argument variant with different
     * identifiers that adds uploadNow.
     */
    @JvmStatic
    fun buildPaytypesExposureFailParams(
        failCode: String,
        token: String,
        order: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payBizScene: String,
        bizErrorMsg: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "paytypes_exposure_fail"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_paytypes_exposure_error"
        params["fail_code"] = failCode
        params["token"] = token
        params["dcs_upload"] = "enable"
        params["order"] = order
        params["prePayToken"] = prePayToken
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["payBizScene"] = payBizScene
        params["bizErrorMsg"] = bizErrorMsg
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Child account validation step, with 16 entries. It writes the same method_id and event_id as
     * buildChildAccountValidateResultParams. Maps from the two builders share both identifiers and
     * differ only in their other keys: prePayToken and bizNode here, result and code there.
     */
    @JvmStatic
    fun buildChildAccountValidateParams(
        order: String,
        token: String,
        prePayToken: String,
        payType: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payBizScene: String,
        bizErrorMsg: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "child_account_validate"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_child_account_validate"
        params["order"] = order
        params["token"] = token
        params["prePayToken"] = prePayToken
        params["pay_type"] = payType
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        params["dcs_upload"] = "enable"
        // bizErrorMsg is written after the literals. The order of insertion has no effect, because
        // HashMap iteration order does not follow it.
        params["bizErrorMsg"] = bizErrorMsg
        return Collections.unmodifiableMap(params)
    }

    /**
     * Platform limited discount view, with 27 entries, the largest map in this object. It carries
     * the device and version fields of the recharge detail builder plus activity_id and discount.
     * discount is a caller string with no numeric handling, and ssoid is blank.
     */
    @JvmStatic
    fun buildPlatformLimitDiscountParams(
        countryCode: String,
        currencyCode: String,
        amount: String,
        packageName: String,
        productName: String,
        appVersion: String,
        payVersionName: String,
        payVersionCode: String,
        isLogin: String,
        imei: String,
        ouid: String,
        guid: String,
        osVersion: String,
        partnerId: String,
        order: String,
        token: String,
        source: String,
        screenType: String,
        payType: String,
        activityId: String,
        discount: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "platform_limit_discount"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "platform_limit_discount"
        params["type"] = "view"
        params["country_code"] = countryCode
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["packageName"] = packageName
        params["productName"] = productName
        params["app_version"] = appVersion
        params["PayVersionName"] = payVersionName
        params["PayVersionCode"] = payVersionCode
        params["isLogin"] = isLogin
        params["imei"] = imei
        params["ouid"] = ouid
        params["guid"] = guid
        params["os_version"] = osVersion
        params["partnerId"] = partnerId
        params["ssoid"] = ""
        params["order"] = order
        params["token"] = token
        params["source"] = source
        params["screen_type"] = screenType
        params["pay_type"] = payType
        params["activity_id"] = activityId
        params["discount"] = discount
        return Collections.unmodifiableMap(params)
    }

    /**
     * Child account validation result, with 19 entries. It has the intercept builder's keys under
     * the validation identifiers, and writes no type, report or upload literal.
     */
    @JvmStatic
    fun buildChildAccountValidateResultParams(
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
        appVersion: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        // These two identifier values are the same as those written by
        // buildChildAccountValidateParams.
        params["method_id"] = "child_account_validate"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_child_account_validate"
        params["result"] = result
        params["code"] = code
        params["msg"] = msg
        params["partnerId"] = partnerId
        params["order"] = order
        params["token"] = token
        params["source"] = source
        params["screen_type"] = screenType
        params["pay_type"] = payType
        params["scene"] = scene
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["packageName"] = packageName
        params["productName"] = productName
        params["app_version"] = appVersion
        return Collections.unmodifiableMap(params)
    }

    /**
     * Quick pay guide view, with 11 entries. It takes bizNode but not bizCode, bizResult or
     * payBizScene, and sets no report literals. trackId keeps camel case, and method_id and
     * event_id are the same string.
     */
    @JvmStatic
    fun buildQuickPayGuideParams(
        token: String,
        bizNode: String,
        order: String,
        prePayToken: String,
        payType: String,
        trackId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "quick_pay_guide"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "quick_pay_guide"
        params["token"] = token
        params["bizNode"] = bizNode
        params["order"] = order
        params["prePayToken"] = prePayToken
        params["type"] = "view"
        params["pay_type"] = payType
        params["trackId"] = trackId
        return Collections.unmodifiableMap(params)
    }

    /**
     * Private info click at the buy place, with 12 entries. type comes from the caller here rather
     * than being a literal, so the map holds whatever string is passed, including an empty one.
     * priType is stored under pri_type and select under select.
     */
    @JvmStatic
    fun buildClickBuyPlacePrivateInfoParams(
        select: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        priType: String,
        partnerId: String,
        type: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "click_buy_place_private_info"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_click_buy_place_private_info"
        params["select"] = select
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["pri_type"] = priType
        params["partnerId"] = partnerId
        params["type"] = type
        return Collections.unmodifiableMap(params)
    }

    /**
     * Quick pay guide click, with 17 entries. It uses the product selection builder's layout with
     * trackId in place of pay_prd, and its identifiers have no event_id_ prefix.
     */
    @JvmStatic
    fun buildQuickPayGuideClickParams(
        countryCode: String,
        currencyCode: String,
        amount: String,
        source: String,
        packageName: String,
        productName: String,
        screenType: String,
        order: String,
        partnerId: String,
        token: String,
        payType: String,
        trackId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "quick_pay_guide_clk"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "quick_pay_guide_clk"
        params["country_code"] = countryCode
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["source"] = source
        params["packageName"] = packageName
        params["productName"] = productName
        params["screen_type"] = screenType
        params["order"] = order
        params["partnerId"] = partnerId
        params["token"] = token
        params["type"] = "click"
        params["pay_type"] = payType
        params["trackId"] = trackId
        return Collections.unmodifiableMap(params)
    }

    /**
     * Pay order creation, with 20 entries, type pay and both upload literals.
     * buildCreateSignPayOrderParams takes the same arguments in the same order and differs only in
     * its identifiers and in type sign_pay. payOrderInfo is stored under pay_order_info as given.
     */
    @JvmStatic
    fun buildCreatePayOrderParams(
        payOrderInfo: String,
        partnerId: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        isLogin: String,
        currencyCode: String,
        amount: String,
        packageName: String,
        productName: String,
        screenType: String,
        appVersion: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "create_pay_order"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_create_pay_order"
        params["pay_order_info"] = payOrderInfo
        params["type"] = "pay"
        params["partnerId"] = partnerId
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["isLogin"] = isLogin
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["packageName"] = packageName
        params["productName"] = productName
        params["screen_type"] = screenType
        params["app_version"] = appVersion
        params["dcs_upload"] = "enable"
        params["uploadNow"] = "Y"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Quick payment code exposure, with 17 entries and the same keys as
     * buildPaymentCodeExposureParams. payments_exposure_page and dcs_upload are written between
     * the caller fields, which does not change the resulting map.
     */
    @JvmStatic
    fun buildQuickPaymentCodeExposureParams(
        payType: String,
        token: String,
        order: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payBizScene: String,
        tradeCenterType: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "quick_payment_code_exposure"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_quick_payment_code_exposure"
        params["pay_type"] = payType
        params["payments_exposure_page"] = "pay"
        params["token"] = token
        params["dcs_upload"] = "enable"
        params["order"] = order
        params["prePayToken"] = prePayToken
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        params["tradeCenterType"] = tradeCenterType
        return Collections.unmodifiableMap(params)
    }

    /**
     * Pay order creation error, with 22 entries and type pay. errorCode and errorMsg use
     * camel-case keys, unlike the code and msg keys of buildCreatePayOrderResultParams. The
     * sign-pay error builder matches this one except for its identifiers and type.
     */
    @JvmStatic
    fun buildCreatePayOrderErrorParams(
        errorCode: String,
        errorMsg: String,
        partnerId: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        payType: String,
        isLogin: String,
        currencyCode: String,
        amount: String,
        packageName: String,
        productName: String,
        screenType: String,
        appVersion: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "create_pay_order_error"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_create_pay_order_error"
        params["type"] = "pay"
        params["errorCode"] = errorCode
        params["errorMsg"] = errorMsg
        params["partnerId"] = partnerId
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["pay_type"] = payType
        params["isLogin"] = isLogin
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["packageName"] = packageName
        params["productName"] = productName
        params["screen_type"] = screenType
        params["app_version"] = appVersion
        params["dcs_upload"] = "enable"
        params["uploadNow"] = "Y"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Quick payment code exposure failure, with 17 entries. failCode and bizErrorMsg lead the
     * argument list, unlike the exposure builder where payType leads. It writes no pay_type or
     * tradeCenterType key, but keeps the payments_exposure_page literal.
     */
    @JvmStatic
    fun buildQuickPaymentCodeExposureFailParams(
        failCode: String,
        bizErrorMsg: String,
        token: String,
        order: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payBizScene: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "quick_payment_code_exposure_fail"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_quick_payment_code_exposure_fail"
        params["payments_exposure_page"] = "pay"
        params["fail_code"] = failCode
        params["bizErrorMsg"] = bizErrorMsg
        params["token"] = token
        params["dcs_upload"] = "enable"
        params["order"] = order
        params["prePayToken"] = prePayToken
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Pay order creation result, with 23 entries, type pay and both upload literals. result, code
     * and msg are three separate caller strings stored under their own names. Their order in the
     * argument list comes before partnerId.
     */
    @JvmStatic
    fun buildCreatePayOrderResultParams(
        result: String,
        code: String,
        msg: String,
        partnerId: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        payType: String,
        isLogin: String,
        currencyCode: String,
        amount: String,
        packageName: String,
        productName: String,
        screenType: String,
        appVersion: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "create_pay_order_result"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_create_pay_order_result"
        params["type"] = "pay"
        params["result"] = result
        params["code"] = code
        params["msg"] = msg
        params["partnerId"] = partnerId
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["pay_type"] = payType
        params["isLogin"] = isLogin
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["packageName"] = packageName
        params["productName"] = productName
        params["screen_type"] = screenType
        params["app_version"] = appVersion
        params["dcs_upload"] = "enable"
        params["uploadNow"] = "Y"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Recharge agreement dialog view, with eight entries. It has the same kebi_balance and
     * kebi_recharge keys as buildKebiRechargeClickParams but no is_action, and type is view.
     */
    @JvmStatic
    fun buildRechargeAgreementDialogParams(
        token: String,
        kebiBalance: String,
        kebiRecharge: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "recharge_agreement_dialog"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "recharge_agreement_dialog"
        params["token"] = token
        params["type"] = "view"
        params["kebi_balance"] = kebiBalance
        params["kebi_recharge"] = kebiRecharge
        return Collections.unmodifiableMap(params)
    }

    /**
     * Sign-pay order creation, with 20 entries. It has the same argument list and keys as
     * buildCreatePayOrderParams, with type fixed to sign_pay and its own method_id and event_id.
     */
    @JvmStatic
    fun buildCreateSignPayOrderParams(
        payOrderInfo: String,
        partnerId: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        isLogin: String,
        currencyCode: String,
        amount: String,
        packageName: String,
        productName: String,
        screenType: String,
        appVersion: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "create_sign_pay_order"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_create_sign_pay_order"
        params["pay_order_info"] = payOrderInfo
        params["type"] = "sign_pay"
        params["partnerId"] = partnerId
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["isLogin"] = isLogin
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["packageName"] = packageName
        params["productName"] = productName
        params["screen_type"] = screenType
        params["app_version"] = appVersion
        params["dcs_upload"] = "enable"
        params["uploadNow"] = "Y"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Agreement dialog click, with nine entries: the view builder's keys plus btn_id, and type
     * click instead of view.
     */
    @JvmStatic
    fun buildRechargeAgreementDialogClickParams(
        token: String,
        kebiBalance: String,
        kebiRecharge: String,
        btnId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "recharge_agreement_dialog_clk"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "recharge_agreement_dialog_clk"
        params["token"] = token
        params["type"] = "click"
        params["kebi_balance"] = kebiBalance
        params["kebi_recharge"] = kebiRecharge
        params["btn_id"] = btnId
        return Collections.unmodifiableMap(params)
    }

    /**
     * Sign-pay creation error, with 22 entries. It has the same argument order and keys as
     * buildCreatePayOrderErrorParams, with type sign_pay and its own identifiers.
     */
    @JvmStatic
    fun buildCreateSignPayOrderErrorParams(
        errorCode: String,
        errorMsg: String,
        partnerId: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        payType: String,
        isLogin: String,
        currencyCode: String,
        amount: String,
        packageName: String,
        productName: String,
        screenType: String,
        appVersion: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "create_sign_pay_order_error"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_create_sign_pay_order_error"
        params["type"] = "sign_pay"
        params["errorCode"] = errorCode
        params["errorMsg"] = errorMsg
        params["partnerId"] = partnerId
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["pay_type"] = payType
        params["isLogin"] = isLogin
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["packageName"] = packageName
        params["productName"] = productName
        params["screen_type"] = screenType
        params["app_version"] = appVersion
        params["dcs_upload"] = "enable"
        params["uploadNow"] = "Y"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Recharge voucher tips dialog view, with 22 entries. It carries the device and version fields
     * but no token, ssoid or reqpkg. The click builder below keeps all of these keys, switches
     * type to click and adds token, reqpkg and btn_id, for 25 entries.
     */
    @JvmStatic
    fun buildRechargeKbcouponTipsDialogParams(
        countryCode: String,
        currencyCode: String,
        amount: String,
        source: String,
        packageName: String,
        productName: String,
        appVersion: String,
        payVersionName: String,
        payVersionCode: String,
        isLogin: String,
        osVersion: String,
        imei: String,
        ouid: String,
        guid: String,
        screenType: String,
        order: String,
        partnerId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "recharge_kbcoupon_tips_dialog"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "recharge_kbcoupon_tips_dialog"
        params["type"] = "view"
        params["country_code"] = countryCode
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["source"] = source
        params["packageName"] = packageName
        params["productName"] = productName
        params["app_version"] = appVersion
        params["PayVersionName"] = payVersionName
        params["PayVersionCode"] = payVersionCode
        params["isLogin"] = isLogin
        params["os_version"] = osVersion
        params["imei"] = imei
        params["ouid"] = ouid
        params["guid"] = guid
        params["screen_type"] = screenType
        params["order"] = order
        params["partnerId"] = partnerId
        return Collections.unmodifiableMap(params)
    }

    /**
     * Credit entry click, with 17 entries. It has the same argument list and keys as
     * buildKecoinEnterParams, including blank ssoid and type click, under credit identifiers.
     */
    @JvmStatic
    fun buildCreditEnterParams(
        countryCode: String,
        currencyCode: String,
        amount: String,
        source: String,
        packageName: String,
        productName: String,
        isLogin: String,
        screenType: String,
        order: String,
        partnerId: String,
        token: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "credit_enter"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_credit_enter"
        params["country_code"] = countryCode
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["source"] = source
        params["packageName"] = packageName
        params["productName"] = productName
        params["isLogin"] = isLogin
        params["screen_type"] = screenType
        params["order"] = order
        params["partnerId"] = partnerId
        params["ssoid"] = ""
        params["token"] = token
        params["type"] = "click"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Tips dialog click, with 25 entries: 20 arguments, four identifiers and type click. The view
     * builder's 22 entries plus token, reqpkg and btn_id give the same total.
     */
    @JvmStatic
    fun buildRechargeKbcouponTipsDialogClickParams(
        countryCode: String,
        currencyCode: String,
        amount: String,
        source: String,
        packageName: String,
        productName: String,
        appVersion: String,
        payVersionName: String,
        payVersionCode: String,
        isLogin: String,
        osVersion: String,
        imei: String,
        ouid: String,
        guid: String,
        screenType: String,
        order: String,
        partnerId: String,
        token: String,
        reqpkg: String,
        btnId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "recharge_kbcoupon_tips_dialog_clk"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "recharge_kbcoupon_tips_dialog_clk"
        params["type"] = "click"
        params["country_code"] = countryCode
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["source"] = source
        params["packageName"] = packageName
        params["productName"] = productName
        params["app_version"] = appVersion
        params["PayVersionName"] = payVersionName
        params["PayVersionCode"] = payVersionCode
        params["isLogin"] = isLogin
        params["os_version"] = osVersion
        params["imei"] = imei
        params["ouid"] = ouid
        params["guid"] = guid
        params["screen_type"] = screenType
        params["order"] = order
        params["partnerId"] = partnerId
        params["token"] = token
        params["reqpkg"] = reqpkg
        params["btn_id"] = btnId
        return Collections.unmodifiableMap(params)
    }

    /**
     * Add privacy dialog, with eight entries. method_id and event_id hold the same string, and
     * type is a caller argument rather than a literal, so its value is whatever the caller
     * supplies.
     */
    @JvmStatic
    fun buildAddPrivacyDialogParams(
        order: String,
        token: String,
        addId: String,
        type: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_add_privacy_dialog"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_add_privacy_dialog"
        params["order"] = order
        params["token"] = token
        params["add_id"] = addId
        params["type"] = type
        return Collections.unmodifiableMap(params)
    }

    /**
     * Setting click, with nine entries in the five-field order shape under its own identifiers.
     * There is no type or upload literal.
     */
    @JvmStatic
    fun buildSettingClickParams(
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "setting_click"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_setting_click"
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        return Collections.unmodifiableMap(params)
    }

    /**
     * Builds the pay result page event. It has only the common order fields.
     */
    @JvmStatic
    fun buildPayResultParams(
        countryCode: String,
        source: String,
        orderId: String,
        token: String,
        partnerId: String
    ): Map<String, String> {
        // orderId is stored under the key order, the same key the other builders use for their
        // order parameter.
        val params = HashMap<String, String>()
        params["method_id"] = "pay_result"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_pay_result"
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = orderId
        params["token"] = token
        params["partnerId"] = partnerId
        return Collections.unmodifiableMap(params)
    }

    /**
     * Privacy dialog button, with nine entries: the dialog builder's keys plus btn_text. type
     * again comes from the caller, and method_id equals event_id.
     */
    @JvmStatic
    fun buildAddPrivacyDialogButtonParams(
        order: String,
        token: String,
        addId: String,
        btnText: String,
        type: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_add_privacy_dialog_btn"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_add_privacy_dialog_btn"
        params["order"] = order
        params["token"] = token
        params["add_id"] = addId
        params["btn_text"] = btnText
        params["type"] = type
        return Collections.unmodifiableMap(params)
    }

    /**
     * Buy place view, with 13 entries, uploadNow and dcs_upload but no type. The click builder for
     * the same place adds selected and transType and sets neither upload literal.
     */
    @JvmStatic
    fun buildShowBuyPlaceParams(
        buyPlaceId: String,
        packageName: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "show_buy_place"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_show_buy_place"
        params["buyPlaceId"] = buyPlaceId
        params["packageName"] = packageName
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        params["uploadNow"] = "Y"
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * App start cost, with 19 entries. startCost is stored under start_cost as a caller string,
     * and the builder does no timing. versionCode and isPrePay keep camel case, beside app_version
     * and is_direct in snake case.
     */
    @JvmStatic
    fun buildAppStartCostTimeParams(
        screenType: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        systime: String,
        partnerId: String,
        currencyCode: String,
        packageName: String,
        appVersion: String,
        contractType: String,
        isDirect: String,
        versionCode: String,
        startCost: String,
        isPrePay: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_app_start_cost_time"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_app_start_cost_time"
        params["screen_type"] = screenType
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["systime"] = systime
        params["partnerId"] = partnerId
        params["currencyCode"] = currencyCode
        params["packageName"] = packageName
        params["app_version"] = appVersion
        params["contract_type"] = contractType
        params["is_direct"] = isDirect
        params["versionCode"] = versionCode
        params["start_cost"] = startCost
        params["isPrePay"] = isPrePay
        return Collections.unmodifiableMap(params)
    }

    /**
     * Credit click, with 11 entries. creditCount and creditRate go to snake-case credit_count and
     * credit_rate. buildShowCreditInfoParams keeps camel-case creditCount and creditRate, so the
     * same values sit under different keys in the two maps.
     */
    @JvmStatic
    fun buildShowCreditClickParams(
        partnerId: String,
        order: String,
        token: String,
        source: String,
        creditCount: String,
        creditRate: String,
        action: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "show_credit_click"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_show_credit_click"
        params["partnerId"] = partnerId
        params["order"] = order
        params["token"] = token
        params["source"] = source
        params["credit_count"] = creditCount
        params["credit_rate"] = creditRate
        params["action"] = action
        return Collections.unmodifiableMap(params)
    }

    /**
     * Fingerprint verify result, with 19 entries and type request. Like the dialog builder it
     * writes lowercase paytype and a blank ssoid, and adds code, message and the biz fields. It
     * sets report and dcs_upload, but it is the only builder with report that has no dataType.
     */
    @JvmStatic
    fun buildFingerprintVerifyResultParams(
        reqpkg: String,
        paytype: String,
        token: String,
        resultId: String,
        code: String,
        message: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payBizScene: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_fingerprint_verify_result"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "fingerprint_verify_result"
        params["type"] = "request"
        params["ssoid"] = ""
        params["reqpkg"] = reqpkg
        params["paytype"] = paytype
        params["token"] = token
        params["result_id"] = resultId
        params["code"] = code
        params["message"] = message
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["bizErrorMsg"] = bizErrorMsg
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Credit info view, with 13 entries and no type literal. creditEnabled, creditConditionDesc
     * and creditDesc are caller strings kept in camel case.
     */
    @JvmStatic
    fun buildShowCreditInfoParams(
        partnerId: String,
        order: String,
        token: String,
        source: String,
        creditEnabled: String,
        creditCount: String,
        creditRate: String,
        creditConditionDesc: String,
        creditDesc: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "show_credit_info"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_show_credit_info"
        params["partnerId"] = partnerId
        params["order"] = order
        params["token"] = token
        params["source"] = source
        params["creditEnabled"] = creditEnabled
        params["creditCount"] = creditCount
        params["creditRate"] = creditRate
        params["creditConditionDesc"] = creditConditionDesc
        params["creditDesc"] = creditDesc
        return Collections.unmodifiableMap(params)
    }

    /**
     * Voucher cannot-use toast, with nine entries, type view, and method_id equal to event_id. The
     * toastText argument is stored under toast_text unchanged.
     */
    @JvmStatic
    fun buildKbcouponCannotToastParams(
        token: String,
        kbcouponId: String,
        couponType: String,
        toastText: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_kbcoupon_cannot_toast"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_kbcoupon_cannot_toast"
        params["type"] = "view"
        params["token"] = token
        params["kbcoupon_id"] = kbcouponId
        params["coupon_type"] = couponType
        params["toast_text"] = toastText
        return Collections.unmodifiableMap(params)
    }

    /**
     * Show more vouchers, with ten entries. It has the same argument list and keys as
     * buildMoreVouClickParams under show identifiers.
     */
    @JvmStatic
    fun buildShowMoreVouParams(
        moreVouInfo: String,
        countryCode: String,
        source: String,
        order: String,
        token: String,
        partnerId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "show_more_vou"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_show_more_vou"
        params["moreVouInfo"] = moreVouInfo
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        params["partnerId"] = partnerId
        return Collections.unmodifiableMap(params)
    }

    /**
     * Voucher not used click, with six entries. It has the token-only shape with type click, and
     * method_id and event_id are identical strings.
     */
    @JvmStatic
    fun buildKbcouponNotUsedParams(
        token: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_kbcoupon_not_used"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_kbcoupon_not_used"
        params["type"] = "click"
        params["token"] = token
        return Collections.unmodifiableMap(params)
    }

    /**
     * Speaker click, with 12 entries. page is the literal speaker_buy, also used by
     * buildSpeakerShowParams. The seven arguments map one to one onto their keys, and speakerID
     * keeps its capital ID.
     */
    @JvmStatic
    fun buildSpeakerClickParams(
        speakerID: String,
        content: String,
        partnerId: String,
        countryCode: String,
        source: String,
        order: String,
        token: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "speaker_click"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_speaker_click"
        params["page"] = "speaker_buy"
        params["speakerID"] = speakerID
        params["content"] = content
        params["partnerId"] = partnerId
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        return Collections.unmodifiableMap(params)
    }

    /**
     * Fold-show for more pay types, with 19 entries and no type or upload literals. Both
     * DefaultPay and default_paytype are written, from two separate arguments.
     */
    @JvmStatic
    fun buildMorePaytypeFoldShowParams(
        token: String,
        order: String,
        partnerId: String,
        countryCode: String,
        currencyCode: String,
        amount: String,
        source: String,
        packageName: String,
        productName: String,
        isLogin: String,
        screenType: String,
        prePayToken: String,
        isPrePay: String,
        defaultPay: String,
        defaultPaytype: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "more_paytype_fold_show"
        // log_tag is written before categoryId here. A HashMap does not keep insertion order, so
        // the result is the same as in the other builders.
        params["log_tag"] = "2015101"
        params["categoryId"] = "2015101"
        params["event_id"] = "event_id_more_paytype_fold_show"
        params["token"] = token
        params["order"] = order
        params["partnerId"] = partnerId
        params["country_code"] = countryCode
        params["currencyCode"] = currencyCode
        params["amount"] = amount
        params["source"] = source
        params["packageName"] = packageName
        params["productName"] = productName
        params["isLogin"] = isLogin
        params["screen_type"] = screenType
        params["prePayToken"] = prePayToken
        params["isPrePay"] = isPrePay
        params["DefaultPay"] = defaultPay
        params["default_paytype"] = defaultPaytype
        return Collections.unmodifiableMap(params)
    }

    /**
     * Speaker show, with 12 entries. It has the same argument list, keys and page literal as the
     * speaker click builder, and differs only in method_id and event_id.
     */
    @JvmStatic
    fun buildSpeakerShowParams(
        speakerID: String,
        content: String,
        partnerId: String,
        countryCode: String,
        source: String,
        order: String,
        token: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "speaker_show"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_speaker_show"
        params["page"] = "speaker_buy"
        params["speakerID"] = speakerID
        params["content"] = content
        params["partnerId"] = partnerId
        params["country_code"] = countryCode
        params["source"] = source
        params["order"] = order
        params["token"] = token
        return Collections.unmodifiableMap(params)
    }

    /**
     * Out-dialog result, with nine entries and type request. timestamp is a caller string, and
     * nothing here reads a clock.
     */
    @JvmStatic
    fun buildPayCenterOutDialogResultParams(
        token: String,
        trackId: String,
        resultId: String,
        timestamp: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_pay_center_out_dialog_result"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_pay_center_out_dialog_result"
        params["token"] = token
        params["type"] = "request"
        params["trackId"] = trackId
        params["result_id"] = resultId
        params["timestamp"] = timestamp
        return Collections.unmodifiableMap(params)
    }

    /**
     * Init channel router info, with 14 entries. It has the same argument order and keys as the
     * confirm-channel start builder, but method_id has no trade_center prefix.
     */
    @JvmStatic
    fun buildStartInitChannelRouterInfoParams(
        order: String,
        token: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payBizScene: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "start_init_channel_router_info"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_start_init_channel_router_info"
        params["order"] = order
        params["token"] = token
        params["prePayToken"] = prePayToken
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Pay type label, with nine entries. type comes from the caller. buildQuickPayLabelParams has
     * the same argument list and keys.
     */
    @JvmStatic
    fun buildPayTypesLabelParams(
        token: String,
        type: String,
        labelDetail: String,
        payType: String,
        trackId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_pay_types_label"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_pay_types_label"
        params["token"] = token
        params["type"] = type
        params["label_detail"] = labelDetail
        params["pay_type"] = payType
        params["trackId"] = trackId
        return Collections.unmodifiableMap(params)
    }

    /**
     * Trade center activity creation, with 14 entries. report is TPR here, not the DCSPR used by
     * most trade-center builders, and there is no dcs_upload. processId keeps camel case.
     */
    @JvmStatic
    fun buildTradeCenterActivityOnCreateParams(
        order: String,
        prePayToken: String,
        token: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payBizScene: String,
        processId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_activity_oncreate"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_activity_oncreate"
        params["order"] = order
        params["prePayToken"] = prePayToken
        params["token"] = token
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["payBizScene"] = payBizScene
        params["processId"] = processId
        params["report"] = "TPR"
        params["dataType"] = "1"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Two-argument pay types exposure failure, with eight entries: fail_code and token plus both
     * upload literals. method_id and event_id are equal.
     */
    @JvmStatic
    fun buildPaytypesExposureFailUploadParams(
        failCode: String,
        token: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_paytypes_exposure_fail"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_paytypes_exposure_fail"
        params["fail_code"] = failCode
        params["token"] = token
        params["dcs_upload"] = "enable"
        params["uploadNow"] = "Y"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Channel limit failure, with 17 entries. It has the same argument order and keys as the
     * calculation server failure builder.
     */
    @JvmStatic
    fun buildTradeCenterChannelLimitFailParams(
        code: String,
        msg: String,
        order: String,
        token: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payBizScene: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_channel_limit_fail"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_channel_limit_fail"
        params["code"] = code
        params["msg"] = msg
        params["order"] = order
        params["token"] = token
        params["prePayToken"] = prePayToken
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["bizErrorMsg"] = bizErrorMsg
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Quick pay failure, with ten entries, type request and a blank ssoid. It uses the lowercase
     * paytype key, like the fingerprint builders.
     */
    @JvmStatic
    fun buildQuickPayFailParams(
        reqpkg: String,
        paytype: String,
        token: String,
        resultId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_quick_pay_fail"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "quick_pay_fail"
        params["type"] = "request"
        params["ssoid"] = ""
        params["reqpkg"] = reqpkg
        params["paytype"] = paytype
        params["token"] = token
        params["result_id"] = resultId
        return Collections.unmodifiableMap(params)
    }

    /**
     * Dispatch pay type, with 14 entries. It sets report TPR and dataType but no dcs_upload, and
     * payCategory is its last argument.
     */
    @JvmStatic
    fun buildTradeCenterDispatchPaytypeParams(
        order: String,
        prePayToken: String,
        token: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payBizScene: String,
        payCategory: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_dispatch_paytype"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_dispatch_paytype"
        params["order"] = order
        params["prePayToken"] = prePayToken
        params["token"] = token
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["payBizScene"] = payBizScene
        params["report"] = "TPR"
        params["payCategory"] = payCategory
        params["dataType"] = "1"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Quick pay label, with nine entries. It has the same shape as the pay types label builder
     * under its own identifiers.
     */
    @JvmStatic
    fun buildQuickPayLabelParams(
        token: String,
        type: String,
        labelDetail: String,
        payType: String,
        trackId: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_quick_pay_label"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_quick_pay_label"
        params["token"] = token
        params["type"] = type
        params["label_detail"] = labelDetail
        params["pay_type"] = payType
        params["trackId"] = trackId
        return Collections.unmodifiableMap(params)
    }

    /**
     * Init channel router failure, with 15 entries. method_id keeps the trade_center prefix but
     * event_id drops it, whereas the success builder's event_id keeps it.
     */
    @JvmStatic
    fun buildTradeCenterInitChannelRouterInfoFailParams(
        order: String,
        token: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        bizErrorMsg: String,
        payBizScene: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_init_channel_router_info_fail"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_init_channel_router_info_fail"
        params["order"] = order
        params["token"] = token
        params["prePayToken"] = prePayToken
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["bizErrorMsg"] = bizErrorMsg
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Initial screen direction, with 18 entries. It sets report and dataType but no dcs_upload.
     * isNeedLocked, enableScreen, currentPage and direction are stored as the strings given.
     */
    @JvmStatic
    fun buildScreenAdjustInitDirectionParams(
        partnerId: String,
        order: String,
        prePayToken: String,
        token: String,
        isNeedLocked: String,
        enableScreen: String,
        currentPage: String,
        direction: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payBizScene: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_screen_adjust_init_direction"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_screen_adjust_init_direction"
        params["partnerId"] = partnerId
        params["order"] = order
        params["prePayToken"] = prePayToken
        params["token"] = token
        params["isNeedLocked"] = isNeedLocked
        params["enableScreen"] = enableScreen
        params["currentPage"] = currentPage
        params["direction"] = direction
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        return Collections.unmodifiableMap(params)
    }

    @JvmStatic
    fun buildTradeCenterInitChannelRouterInfoSuccessParams(
        order: String,
        token: String,
        prePayToken: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payBizScene: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_init_channel_router_info_success"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_init_channel_router_info_success"
        params["order"] = order
        params["token"] = token
        params["prePayToken"] = prePayToken
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["payBizScene"] = payBizScene
        params["report"] = "DCSPR"
        params["dataType"] = "1"
        params["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(params)
    }

    /**
     * Screen rotation, with 14 entries and no report, dataType or biz fields. It records the last
     * and current page and the last and current direction as four separate caller strings.
     */
    @JvmStatic
    fun buildScreenAdjustRotationParams(
        partnerId: String,
        order: String,
        prePayToken: String,
        token: String,
        isNeedLocked: String,
        enableScreen: String,
        lastPage: String,
        currentPage: String,
        lastDirection: String,
        currentDirection: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "event_id_screen_adjust_rotation"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_screen_adjust_rotation"
        params["partnerId"] = partnerId
        params["order"] = order
        params["prePayToken"] = prePayToken
        params["token"] = token
        params["isNeedLocked"] = isNeedLocked
        params["enableScreen"] = enableScreen
        params["lastPage"] = lastPage
        params["currentPage"] = currentPage
        params["lastDirection"] = lastDirection
        params["currentDirection"] = currentDirection
        return Collections.unmodifiableMap(params)
    }

    /**
     * Jump to channel pay, with 14 entries and report TPR. screenType is in camel case, as in the
     * trade-center pay button builder.
     */
    @JvmStatic
    fun buildTradeCenterJumpChannelPayParams(
        order: String,
        prePayToken: String,
        token: String,
        bizNode: String,
        bizCode: String,
        bizResult: String,
        payBizScene: String,
        screenType: String
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "trade_center_jump_channel_pay"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_trade_center_jump_channel_pay"
        params["order"] = order
        params["prePayToken"] = prePayToken
        params["token"] = token
        params["bizNode"] = bizNode
        params["bizCode"] = bizCode
        params["bizResult"] = bizResult
        params["payBizScene"] = payBizScene
        params["report"] = "TPR"
        params["screenType"] = screenType
        params["dataType"] = "1"
        return Collections.unmodifiableMap(params)
    }
}

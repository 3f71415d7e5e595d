package app.analytics

import java.util.Collections

/**
 * trade_center模块打点
 */
object TradeCenterEvents {

    /**
     * ctaRule 打点
     *
     * @param requestParam ctaRule调用时的传参
     * @param source 下单或支付请求传入的 source 值
     * @param order 订单号
     * @param token 下单接口返回数据 token
     * @param partnerId 商户 id
     * @param countryCode 语种信息
     * @param screenType 端类别
     * @param appVersion 版本号
     * @param packageName 包名
     * @param ctaVersion 请求传入版本号
     * @param clkType 透传 token 类别
     */
    @JvmStatic
    fun tradeCenterCtaRuleParams(
            requestParam: String,
            source: String, order: String, token: String,
            partnerId: String, countryCode: String, screenType: String,
            appVersion: String, packageName: String, ctaVersion: String,
            clkType: String
    ): Map<String, String> {
        // Eleven String parameters share one type, so a swapped argument still compiles. Java
        // callers must keep the declared order.
        val args = HashMap<String, String>()
        args["method_id"] = "event_id_trade_center_cta_rule"
        // categoryId and log_tag here differ from the values used by the card events.
        args.put("categoryId", "2015104")
        args.put("log_tag", "2015104")
        args["event_id"] = "event_id_trade_center_cta_rule"
        args["request_param"] = requestParam
        args["source"] = source
        args["order"] = order
        args["token"] = token
        args["partnerId"] = partnerId
        args["country_code"] = countryCode
        args["screen_type"] = screenType
        args["app_version"] = appVersion
        args["packageName"] = packageName
        args["cta_version"] = ctaVersion
        args["clk_type"] = clkType
        // dcs_upload is fixed to "enable" on every call. It is the only constant key beyond the ID
        // and category entries.
        args["dcs_upload"] = "enable"
        return Collections.unmodifiableMap(args)
    }
}

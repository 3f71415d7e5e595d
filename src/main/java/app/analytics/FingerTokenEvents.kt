/*
 * Builds read-only parameter maps for the finger-token and pay-type password events, one factory
 * per event, with no shared state. Each call fills a new HashMap with the fixed keys method_id,
 * categoryId, log_tag and event_id plus event values, then returns it through
 * Collections.unmodifiableMap.
 */
package app.analytics

import java.util.Collections

object FingerTokenEvents {

    /**
     * 获取免密数据
     *
     * @param status 业务处理结果
     * @param code 接口返回的code值
     * @param token 接口返回的token值
     */
    @JvmStatic
    fun fingerTokenParams(
            status: String, code: String, token: String
    ): Map<String, String> {
        // Seven distinct keys give seven entries, and HashMap iteration order does not follow the
        // order in which they are put.
        val args = HashMap<String, String>()
        args["method_id"] = "event_id_get_finger_token"
        args.put("categoryId", "2015101")
        args.put("log_tag", "2015101")
        args["event_id"] = "event_id_get_finger_token"
        args["status"] = status
        args["code"] = code
        args["token"] = token
        return Collections.unmodifiableMap(args)
    }

    /**
     * 免密设置-密码输入完毕
     */
    @JvmStatic
    fun paytypePasswordFinishParams(): Map<String, String> {
        val args = HashMap<String, String>()
        // Here event_id drops the event_id_ prefix that method_id carries, and categoryId differs
        // from log_tag, unlike fingerTokenParams.
        args["method_id"] = "event_id_paytype_password_finish"
        args.put("categoryId", "pay_subscribe")
        args.put("log_tag", "20151")
        args["event_id"] = "paytype_password_finish"
        args["type"] = "click"
        args["ssoid"] = ""
        return Collections.unmodifiableMap(args)
    }

    /**
     * 免密设置-页面曝光
     *
     * @param typeId 免密状态标识
     */
    @JvmStatic
    fun paytypePasswordPageParams(typeId: String): Map<String, String> {
        val args = HashMap<String, String>()
        args["method_id"] = "event_id_paytype_password_page"
        args.put("categoryId", "pay_subscribe")
        args.put("log_tag", "20151")
        args["event_id"] = "paytype_password_page"
        args["type"] = "view"
        args["ssoid"] = ""
        args["type_id"] = typeId
        return Collections.unmodifiableMap(args)
    }
}

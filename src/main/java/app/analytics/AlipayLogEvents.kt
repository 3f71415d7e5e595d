/*
 * Builds the parameter maps for two payment log events. Each call fills a new map with fixed
 * identifying entries and the caller's values, then returns it as a read-only view. No state is
 * kept, so the methods can be called in any order.
 */
package app.analytics

import java.util.Collections
import java.util.HashMap

object AlipayLogEvents {

    @JvmStatic
    fun appInstallResultParams(
        payType: String,
        token: String,
        result: String,
        msg: String,
    ): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "alipay_app_install_result"
        params["categoryId"] = "2015101"
        params["log_tag"] = "2015101"
        params["event_id"] = "event_id_unionpay_app_install_result"
        params["pay_type"] = payType
        params["token"] = token
        params["result"] = result
        params["msg"] = msg
        return Collections.unmodifiableMap(params)
    }

    /**
     * Writes six entries, and uses a different categoryId and log_tag value from the install
     * result event. In both methods those two keys hold the same value.
     */
    @JvmStatic
    fun errMessageParams(bizType: String, exName: String): Map<String, String> {
        val params = HashMap<String, String>()
        params["method_id"] = "alipay_err_message"
        params["categoryId"] = "2015104"
        params["log_tag"] = "2015104"
        params["event_id"] = "event_id_alipay_err_message"
        params["bizType"] = bizType
        params["exName"] = exName
        return Collections.unmodifiableMap(params)
    }
}

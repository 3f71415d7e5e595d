/*
 * Packs caller-supplied order, token, path, country code and hide flag, plus fixed event
 * identifiers, into a read-only map of navigation parameters.
 */
package app.trade

import java.util.Collections
import java.util.HashMap

object TradeCenterNavigator {

  @JvmStatic
  fun buildNavigationParams(
    order: String, systime: String, token: String,
    path: String, countryCode: String,
    needHide: String): Map<String, String> {
    val params = HashMap<String, String>().apply {
      put("method_id", "event_id_navigator_to_trade_center")
      put("categoryId", "2015101")
      put("log_tag", "2015101")
      put("event_id", "event_id_navigator_to_trade_center")
      put("order", order)
      put("systime", systime)
      put("token", token)
      put("path", path)
      put("country_code", countryCode)
      put("needHide", needHide)
    }
    // Callers get a read-only view; put on it throws UnsupportedOperationException.
    return Collections.unmodifiableMap(params)
  }
}

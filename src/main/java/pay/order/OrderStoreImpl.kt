/*
 * Process-wide singleton that keeps three in-memory maps with no locking. One maps a partner order
 * to a payment order or contract code, and the other two hold the pay type per payment order and
 * per contract code.
 */
package pay.order

import android.text.TextUtils

object OrderStoreImpl: OrderStore {

  private val partnerOrders = HashMap<String, String>()
  private val payOrderTypes = HashMap<String, String>()
  private val contractTypes = HashMap<String, String>()

  override fun hasPayOrder(payOrder: String): Boolean {
    return payOrderTypes.containsKey(payOrder)
  }

  override fun saveOrder(partnerOrder: String, payOrder: String, payType: String, contractCode: String) {
    if (TextUtils.isEmpty(payOrder)) {
      // 为签约或免密地址拦截页，余额支付拦截页面
      partnerOrders[partnerOrder] = contractCode
      contractTypes[contractCode] = payType
    }else {
      partnerOrders[partnerOrder] = payOrder
      payOrderTypes[payOrder] = payType
    }
  }

  override fun getPayType(payOrder: String): String? {
    // Falls back to the contract map, so a code read from getPayOrder finds its type either way.
    // For example, after saveOrder("P1", "", "T", "C1"), getPayType("C1") gives "T".
    return payOrderTypes[payOrder].takeUnless { it.isNullOrEmpty() } ?: contractTypes[payOrder]
  }

  override fun removeOrder(partnerOrder: String) {
    partnerOrders.remove(partnerOrder)
  }

  override fun hasPartnerOrder(partnerOrder: String): Boolean {
    return partnerOrders.containsKey(partnerOrder)
  }

  override fun getPayOrder(partnerOrder: String): String? {
    return partnerOrders[partnerOrder]
  }

}

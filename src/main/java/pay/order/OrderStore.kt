/*
 * Contract that links each partner order to a payment order or contract code, and records the pay
 * type of that code for later lookup.
 */
package pay.order

interface OrderStore {
    fun hasPayOrder(payOrder: String): Boolean

    // payOrder为空，为签约或免密地址拦截页，余额等拦截页面
    // payOrder：支付返回的订单号
    // contractCode：点击跳转子界面的合同号，包含：免密或者签约地址
    fun saveOrder(partnerOrder:String, payOrder: String, payType: String, contractCode: String = "")

    fun getPayType(payOrder: String): String?

    fun removeOrder(partnerOrder: String)

    fun hasPartnerOrder(partnerOrder: String): Boolean

    fun getPayOrder(partnerOrder: String): String?
}

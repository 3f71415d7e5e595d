/*
 * Postcard extension storing a pay id under RECOMBINE_PAY_ID, with null stored as empty.
 */
package pay.router

import com.alibaba.android.arouter.facade.Postcard

internal const val RECOMBINE_PAY_ID = "recombine_pay_id"

/**
 * 设置重组支付 id
 */
fun Postcard.withRecombinePayId(payId: String?): Postcard {
    return withString(RECOMBINE_PAY_ID, payId?:"")
}

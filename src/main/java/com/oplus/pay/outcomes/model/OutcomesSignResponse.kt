/*
 * Holds an order's signing outcome with its statuses, amount and deductions, which can be passed
 * as a Java Serializable or written as JSON via Gson.
 */
package com.oplus.pay.outcomes.model

import androidx.annotation.Keep
import com.google.gson.Gson
import com.meituan.robust.ChangeQuickRedirect
import java.io.Serializable

@Keep
data class OutcomesSignResponse(
    val signStatus: String = "INIT",
    val orderStatus: String = "INIT",
    val amount: Int = 0,
    val productsName: String = "",
    val kbAmount: Int = 0,
    val voucherDeductAmount: Int = 0, //抵金券
    val creditCount: Int = 0, //积分
    val totalDeductAmount: Int = 0,
    val channelUserLoginId: String? = null
) : Serializable {
    companion object {
        @kotlin.jvm.JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    /**
     * The output has only the constructor properties, because Gson skips the static
     * changeQuickRedirect field by default.
     */
    fun toJson():String{
        return Gson().toJson(this)
    }
}

/*
 * Holds a payment order's outcome (status, amounts, deductions, product and attached-goods
 * details, optional toast and promotion texts) and turns it into JSON with Gson; unset fields stay
 * at "INIT", 0, empty or null.
 */
package com.oplus.pay.outcomes.model

import androidx.annotation.Keep
import com.google.gson.Gson
import com.meituan.robust.ChangeQuickRedirect

@Keep
data class OutcomesResponse(
    val orderStatus: String = "INIT",
    val originAmount: Int = 0,
    val amount: Int = 0,
    val kbAmount: Int = 0,
    val voucherDeductAmount: Int = 0,
    val creditCount: Int = 0,
    val payType: String = "",
    val productsName: String = "",
    val attachGoodsAmount: String = "",
    val attachGoodsName: String = "",
    val attachGoodSignStatus: String? = null,
    val addtionalFeeAmount: Int = 0,
    val totalDeductAmount: Int = 0,
    val toast: String? = null,
    val channelPromotionText: String? = null,
) {
    companion object {
        /**
         * As a static field through JvmField, Gson leaves it out of toJson output by default.
         */
        @kotlin.jvm.JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    fun toJson(): String {
        return Gson().toJson(this)
    }
}

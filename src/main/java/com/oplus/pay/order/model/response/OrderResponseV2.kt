/*
 * Holds an order reply's fields and converts the whole object to and from JSON with Gson, which
 * matches each JSON key to the property of the same name.
 */
package com.oplus.pay.order.model.response

import androidx.annotation.Keep
import com.google.gson.Gson

@Keep
data class OrderResponseV2(
    val payReqId: String,
    val contractCode: String?,
    val tradeType: String?,
    val paymentCode: String?,
    val channelCode: String?,
    val channelData: String?,
    val channelPaymentScene: String?,
    val payOrderExpireTime: String?
) {
    fun toJson(): String {
        return Gson().toJson(this)
    }

    companion object {
        // Returns null when the JSON cannot be parsed.
        fun fromJson(json: String): OrderResponseV2? {
            return try {
                // Gson fills fields by reflection and skips Kotlin's null checks, so a missing key
                // leaves its property null, even payReqId.
                Gson().fromJson(json, OrderResponseV2::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}

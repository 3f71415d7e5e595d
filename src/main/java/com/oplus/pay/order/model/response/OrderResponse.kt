/*
 * An order result that converts itself to and from JSON with Gson.
 */
package com.oplus.pay.order.model.response

import androidx.annotation.Keep
import com.google.gson.Gson

/**
 * Keep stops shrinking from renaming fields, which Gson matches to JSON keys.
 */
@Keep
data class OrderResponse(
    val payRequestId: String,
    val channelUrl: String?,
    val channelData: String?,
    val transType: String?
) {

    /**
     * 对象序列化
     */
    fun toJson(): String {
        return Gson().toJson(this)
    }

    companion object {
        /**
         * Json反序列化
         */
        fun fromJson(json: String): OrderResponse? {
            return try {
                Gson().fromJson(json, OrderResponse::class.java)
            } catch (exception: Exception) {
                // Any parse failure, such as malformed JSON, yields null instead.
                null
            }
        }
    }
}

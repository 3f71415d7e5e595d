/*
 * Holds JD payment order, merchant and signing parameters decoded from a JSON string.
 */
package com.oplus.pay.channel.cn.jd.model

import androidx.annotation.Keep
import com.google.gson.Gson

/**
 * 京东支付专属
 */
@Keep
data class JDAuthParam(
    val orderId: String,
    val merchant: String,
    val appId: String,
    val signData: String,
    val extraInfo: String?,
    val bizType: String,
    val bizParam: String
) {
    companion object{
        /**
         * Gson maps the JSON keys to these field names by reflection.
         */
        fun fromJson(json: String): JDAuthParam = Gson().fromJson(json, JDAuthParam::class.java)
    }
}

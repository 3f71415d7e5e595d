/*
 * Models a JD payment result that Gson parses from a JSON string.
 */
package com.oplus.pay.channel.cn.jd.model

import androidx.annotation.Keep
import com.google.gson.Gson

@Keep
data class JDAuthInfo(
    val payStatus: String,
    val errorCode: String?,
    val extraMsg: String?
) {
    companion object{
        /**
         * Gson throws when the JSON is malformed.
         */
        fun fromJson(json: String): JDAuthInfo =  Gson().fromJson(json, JDAuthInfo::class.java)
    }
}

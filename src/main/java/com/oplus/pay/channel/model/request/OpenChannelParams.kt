/*
 * Carries what is needed to open a payment channel for one pay request, and passes bizExtra up to
 * BaseBizParam. Gson converts it both ways: toJson writes every property and parseJson rebuilds an
 * instance.
 */
package com.oplus.pay.channel.model.request

import androidx.annotation.Keep
import com.google.gson.Gson
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt
import payment.model.ChannelOrder

@Keep
data class OpenChannelParams(

    val payReqId: String,
    val paymentCode: String,
    val channelCode: String,
    val paymentType: String,
    val channelPaymentScene: String?,
    val channelOrder: ChannelOrder,
    val appPackage: String,
    val appSubPackage: String = "",
    val channelExtras: ChannelExtras,
    val bizExtra: BizExt
) : BaseBizParam(bizExtra) {

    companion object {
        /**
         * Returns null instead of throwing when Gson cannot parse the text.
         */
        fun parseJson(json: String): OpenChannelParams? {
            return try {
                Gson().fromJson(json, OpenChannelParams::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    fun toJson(): String {
        return Gson().toJson(this)
    }
}

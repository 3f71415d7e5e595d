/*
 * Payment outcome parameters, converted to and from JSON with Gson.
 */
package com.oplus.pay.outcomes

import androidx.annotation.Keep

import com.google.gson.Gson
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

/**
 * desc   : 标准输入输出
 */
@Keep
class OutcomesParam(
    val channelId: String,
    val appPackage: String,
    var payOrder: String = "",
    var transType: String? = null,
    var deepLink: String? = null,
    val errorMsg: String? = null,
    //是否是paySdk做的业务上报，true为paySdk做的上报，false为用户自己做的上报
    val reportByPaySdk: Boolean = false,
    //detect withhold or withhold_cancel need to show loading dialog or not
    var showLoading: Boolean = true,
    bizExt: BizExt,
) : BaseBizParam(bizExt) {
    /**
     * A new Gson instance is built per call; fields inherited from BaseBizParam are serialized
     * too.
     */
    fun toJson(): String {
        return Gson().toJson(this)
    }

    companion object {
        /**
         * Any parse exception is swallowed and null is returned. Since the class has no no-arg
         * constructor, Gson skips the Kotlin defaults, so a missing showLoading reads as false and
         * a missing payOrder as null.
         */
        fun fromJson(json: String): OutcomesParam? {
            var param: OutcomesParam? = null
            try {
                param = Gson().fromJson(json, OutcomesParam::class.java)
            } catch (ignore: Exception) {
            }
            return param
        }
    }
}

package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect

/**
 *
 * @Description 生成processToken的返回信息
 * @param processToken 本次订单业务唯一交易token
 * @param expireTime 失效时间
 * @param userIdMd5 用户userId的MD5
 * @param countryCode 国家码
 * @param currencyCode 币种码
 * @param merchantServiceMode 商户支付使用的服务模式
 * @param merchantNo 商户号
 * @param subMerchantNo 子商户号
 * @param kbPartnerCode 合作方商户号，接口字段为 kbMerchantNo
 *
 */
@Keep
class ProcessTokenInfo(
    val processToken: String?,
    val expireTime: String?,
    val userIdMd5: String?,
    val countryCode: String?,
    val currencyCode: String?,
    val merchantServiceMode: String?,
    val merchantNo: String?,
    val subMerchantNo: String?,
    @SerializedName("kbMerchantNo")
    val kbPartnerCode: String?
) {
    /**
     * Unlike ProcessToken, expireTime is a String here and every field is nullable. The JSON key
     * kbMerchantNo fills kbPartnerCode.
     */
    companion object {
        @Keep
        @Transient
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}

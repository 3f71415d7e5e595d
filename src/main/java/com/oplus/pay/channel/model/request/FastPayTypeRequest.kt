package com.oplus.pay.channel.model.request

import androidx.annotation.Keep
import signing.SignedRequest

/**
 * 查询快捷支付通道信息
 */
@Keep
data class FastPayTypeRequest(
    //登录态令牌
    val processToken: String,
    //商家订单号
    val partnerOrder: String,
    //商家号
    val partnerCode: String,
    //apk包名
    val appPackage: String,
    //子包名
    val appSubPackage: String?,
    //商家区分字段
    val factor: String?,
    //订单总金额
    val orderAmount: Int,
    val useCredit: String?,
    //商品名称
    val productName: String?,
    //国家/地区
    val country: String?,
    //商品币种
    val currency: String?,
    //客户端类型
    val platform: String,
    //是否订阅支付
    val renewal: String,
    //续费商品码
    val renewProductCode: String?,
    //账号是否存在
    val accountExist: String?,
    //跨屏场景标识
    val acrossScreen: String?,
    //区分金额币种
    val currencySystem: String?,
    //商品类型
    val goodsType: String?,


    ) : SignedRequest<FastPayTypeRequest>() {


    /**
     * This runs after every constructor property is assigned, so the signature covers the final
     * values. All fields are val, and copy() builds a new instance, which is signed again.
     */
    init {
        //对请求参数签名
        sign(this)
    }

}

package com.oplus.pay.channel.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

/**
 * V2版本拉取支付方式，业务层入参 V2PayTypesAggregateParam
 * \<0\> = "过程token"
 * \<1\> = "用户token"
 * \<2\> = "原价"
 * \<3\> = "国家码"
 * \<4\> = "货币码"
 * \<5\> = "续费产品码"
 * \<6\> = "支付场景"
 * \<7\> = "支付产品码"
 * \<8\> = "交易类型"
 * \<9\> = "平台标识"
 */
@Keep
class V2PayTypesAggregateParam(
        /*过程token*/
        val processToken: String? = null,
        /*用户token */
        val userToken: String? = null,
        /*原价 */
        val originalAmount: String? = null,
        /*国家码 */
        val countryCode: String? = null,
        /*货币码 */
        val currencyCode: String? = null,
        /*续费产品码 */
        val renewProductCode: String? = null,
        /*支付场景  */
        val paymentScene: String? = null,
        /*支付产品码 */
        val paymentProductCode: String? = null,
        /*交易类型*/
        val tradeType: String? = null,
        /*平台标识*/
        val platform: String? = null,
        bizExtra: BizExt
) : BaseBizParam(bizExtra)

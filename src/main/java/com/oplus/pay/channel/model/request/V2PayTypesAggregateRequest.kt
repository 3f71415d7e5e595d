/*
 * Holds the same ten optional fields as V2PayTypesAggregateParam, as a request that signs itself
 * when it is built.
 */
package com.oplus.pay.channel.model.request

import androidx.annotation.Keep
import signing.SignedRequest

@Keep
data class V2PayTypesAggregateRequest(
        /* 过程token */
        val processToken: String? = null,
        /* 用户token */
        val userToken: String? = null,
        /* 原价 */
        val originalAmount: String? = null,
        /* 国家码 */
        val countryCode: String? = null,
        /* 货币码 */
        val currencyCode: String? = null,
        /* 续费产品码 */
        val renewProductCode: String? = null,
        /* 支付场景 */
        val paymentScene: String? = null,
        /* 支付产品码 */
        val paymentProductCode: String? = null,
        /* 交易类型 */
        val tradeType: String? = null,
        /* 平台标识 */
        val platform: String? = null
) : SignedRequest<V2PayTypesAggregateRequest>() {

	init {
		// Runs in init, after the primary-constructor properties are set, so sign sees every
		// passed value; copy() also builds a new instance and signs again.
		sign(this)
	}
}

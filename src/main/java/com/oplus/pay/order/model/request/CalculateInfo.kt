/*
 * Carries the inputs for a price calculation (package, price, currency system, optional assets and
 * combined order) and hands the shared business context to BaseBizParam.
 */
package com.oplus.pay.order.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

@Keep
class CalculateInfo(
    val factor: String?,
    val virtualAssets: VirtualAssets?,
    val combineOrder: CombineOrder?,
    val appPackage: String,
    val appSubPackage: String?,
    val price: String,
    val currencySystem: String?,
    bizExt: BizExt,
    val payType:String? = null
) : BaseBizParam(bizExt)

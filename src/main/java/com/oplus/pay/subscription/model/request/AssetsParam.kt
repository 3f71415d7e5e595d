/*
 * Carries the order amount, package and vendor details, credit choice, product name and currency,
 * and passes bizExt on to BaseBizParam without storing it here.
 */
package com.oplus.pay.subscription.model.request

import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt

class AssetsParam(
        val orderAmount: String = "0",
        val appPackage: String = "",
        /*channelId*/
        var appSubPackage: String? = null,
        /*厂商id*/
        var factor: String? = null,
        /*游戏AppKey*/
        var partnerAppKey: String? = null,
        //是否使用信用额度
        var useCredit: String? = null,
        //产品名称
        var productName: String? = null,

        var combineOrder: String?,
        bizExt: BizExt,
        var currency :String? = ""
) : BaseBizParam(bizExt)

/*
 * Mutable parameter holder: the base class receives bizExt, and the other four constructor values
 * become settable properties that FreePwdUnSignRequest copies when it is built.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.oplus.pay.biz.model.BaseBizParam
import com.oplus.pay.biz.model.BizExt
import com.oplus.pay.order.model.request.PayAuthInfo

@Keep
class FreePwdUnSignParam(
        processToken: String,
        paymentCode: String,
        bindId: String,
        payAuthInfo: PayAuthInfo,
        bizExt: BizExt
) : BaseBizParam(bizExt) {
    /**
     * These setters only store the value; changes made after a FreePwdUnSignRequest is built do
     * not reach it, since it copies values once.
     */
    var processToken: String = processToken
        set(value) {
            field = value
        }
    var paymentCode: String = paymentCode
        set(value) {
            field = value
        }
    var bindId: String = bindId
        set(value) {
            field = value
        }
    var payAuthInfo: PayAuthInfo = payAuthInfo
        set(value) {
            field = value
        }
}

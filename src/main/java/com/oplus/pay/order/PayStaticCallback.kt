/*
 * For a given check type, uploads a static-check trace for a pre-order. It reads the order's
 * process token, payment code and business extras and passes them to the shared CheckSafeHelper
 * instance.
 */
package com.oplus.pay.order

import com.oplus.pay.biz.ScreenType
import com.oplus.pay.order.model.request.PreOrderParam
import com.oplus.pay.safe.CheckSafeHelper
import com.oplus.pay.safe.CheckSafeHelper.StaticType

internal class PayStaticCallback(
    private val orderInfo: PreOrderParam
) : (StaticType) -> Unit {

    override fun invoke(staticType: StaticType) {
        orderInfo.let {
            // Nullable strings become empty. openId is always empty. directScreen is "1" only when
            // screenType equals DIRECTSCREEN's type. prePay is "1" only when prePayToken is
            // non-empty, so a null token gives prePay "0" and prePayToken "".
            CheckSafeHelper.instance.uploadStaticTrace(
                staticType,
                it.processToken,
                orderNo = it.bizExt.partnerOrder,
                partnerCode = it.bizExt.partnerCode,
                country = it.bizExt.countryCode,
                amount = it.bizExt.actualAmount,
                currency = it.bizExt.currency.orEmpty(),
                source = it.bizExt.source,
                appPackage = it.bizExt.appPackage.orEmpty(),
                productName = it.bizExt.productName.orEmpty(),
                openId = "",
                isLogin = it.bizExt.isLogin(),
                screenType = it.bizExt.screenType,
                directScreen = if (it.bizExt.screenType == ScreenType.DIRECTSCREEN.type) "1" else "0",
                paymentCode = it.paymentCode,
                prePayToken = it.bizExt.prePayToken.orEmpty(),
                prePay = if (it.bizExt.prePayToken.isNullOrEmpty()) "0" else "1",
                defaultPayType = it.bizExt.defaultPayType
            )
        }
    }
}

/*
 * Uploads a static trace of a pre-order for a given StaticType. The order's processToken,
 * paymentCode and bizExt fields are flattened into the argument list of
 * CheckSafeHelper.uploadStaticTrace.
 */
package com.oplus.pay.order

import com.oplus.pay.biz.ScreenType
import com.oplus.pay.order.model.request.PreOrderParam
import com.oplus.pay.safe.CheckSafeHelper

private class SignStaticTypeAction(private val orderInfo: PreOrderParam) :
    (CheckSafeHelper.StaticType) -> Unit {
    /**
     * Uploads the static trace of the order for the given type.
     *
     * @param staticType com.oplus.pay.safe.CheckSafeHelper.StaticType
     * @return kotlin.Unit
     */
    override fun invoke(staticType: CheckSafeHelper.StaticType) {
        orderInfo.run {
            // Null optional strings are sent as "". Two flags are derived as "1" or "0": the first
            // is "1" only when screenType equals ScreenType.DIRECTSCREEN.type. The second is "1"
            // when prePayToken is non-null and non-empty, so a null token gives "0".
            CheckSafeHelper.uploadStaticTrace(
                staticType,
                processToken,
                bizExt.partnerOrder,
                bizExt.partnerCode,
                bizExt.countryCode,
                bizExt.currency ?: "",
                bizExt.actualAmount,
                bizExt.source,
                bizExt.appPackage ?: "",
                bizExt.productName ?: "",
                "",
                bizExt.isLogin,
                bizExt.screenType,
                if (bizExt.screenType == ScreenType.DIRECTSCREEN.type) "1" else "0",
                paymentCode,
                bizExt.prePayToken ?: "",
                if (bizExt.prePayToken.isNullOrEmpty()) "0" else "1",
                bizExt.defaultPayType
            )
        }
    }
}

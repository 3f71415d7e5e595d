/*
 * A supplier bound to an AcrossTradeCenterFragment that returns whatever getRetentionPopup gives,
 * null included. Callers can fetch the marketing resource on demand through a () ->
 * MarketingResource? value.
 */
package com.oplus.pay.trade.ui.across

import com.oplus.pay.marketing.model.response.MarketingResource
import kotlin.jvm.internal.FunctionReferenceImpl

public class AcrossTradeCenterFragmentAddQuitDialogObserver4 internal constructor(p0: Any?) : FunctionReferenceImpl(
    0, p0, AcrossTradeCenterFragment::class.java, "getRetentionPopup",
    "getRetentionPopup()Lcom/oplus/pay/marketing/model/response/MarketingResource;", 0
), () -> MarketingResource? {

    override fun invoke(): MarketingResource? {
        return (receiver as AcrossTradeCenterFragment).getRetentionPopup()
    }
}

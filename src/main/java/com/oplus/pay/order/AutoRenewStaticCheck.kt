/*
 * Binds the auto-renew request up front so that callers pass only a check type and the provider
 * runs its static safety check on that request.
 */
package com.oplus.pay.order

import com.oplus.pay.order.model.request.AutoRenewPrepareSign
import com.oplus.pay.safe.CheckSafeHelper

internal class AutoRenewStaticCheck(
    private val provider: PayCenterProvider,
    private val autoRenewPrepareSign: AutoRenewPrepareSign
) :
    (CheckSafeHelper.StaticType) -> Unit {
    override fun invoke(staticType: CheckSafeHelper.StaticType) {
        provider.safeCheckAutoRenewStatic(autoRenewPrepareSign, staticType)
    }
}

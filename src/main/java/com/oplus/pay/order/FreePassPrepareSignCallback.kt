/*
 * Forwards a static security check result to the provider, together with the free-pass
 * prepare-sign request given at construction.
 */
package com.oplus.pay.order

import com.oplus.pay.order.model.request.FreePassPrepareSign
import com.oplus.pay.safe.CheckSafeHelper.StaticType

internal class FreePassPrepareSignCallback(
    private val provider: PayCenterProvider,
    private val freePassPrepareSign: FreePassPrepareSign
) : (StaticType) -> Unit {
    override fun invoke(staticType: StaticType) {
        provider.safeCheckFreePassStatic(freePassPrepareSign, staticType)
    }
}

/*
 * Holds points groups and an amount, either of which may be null.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class PointsResponse(val groups: List<Group>?, val amount: Int?){
    companion object {
        @Keep
        @Transient
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}

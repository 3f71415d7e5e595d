/*
 * Wraps a single bind id as one entry in the list that SortSignInfoParam carries.
 */
package com.oplus.pay.subscription.model.request

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class SortSignInfo(val bindId: String) {
    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? =null
    }
}

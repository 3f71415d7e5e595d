/*
 * Holds one VIP right as four non-null strings, so every instance must supply a name, description,
 * redirect link and image link.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
data class VipRight(
    val name: String,
    val description: String,
    val redirectUrl: String,
    val imgUrl: String
) {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

    }
}

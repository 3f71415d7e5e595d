/*
 * Holds a virtual asset's marketing text with its style, menu and tracking codes, all nullable so
 * any of them may be absent.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
data class VirtualAssetTexts(
    val styleCode: String?,
    val marketText: String?,
    val menuCode: String?,
    val trackId: String?
) {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

    }
}

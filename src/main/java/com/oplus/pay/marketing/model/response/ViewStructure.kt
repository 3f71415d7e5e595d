/*
 * Holds one view element's action type, description, element type, field name and value, all
 * nullable; @Keep stops shrinking tools from removing or renaming the class and its fields.
 */
package com.oplus.pay.marketing.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
data class ViewStructure(
    val actionType: String?,
    val description: String?,
    val elementType: String?,
    val fieldName: String?,
    val value: String?
) {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

    }
}

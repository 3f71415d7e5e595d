/*
 * A menu entry in the "others" section: BaseMenuItem's five fields plus an optional list of child
 * entries.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class OthersMenuItem (
    menuId: String?,
    menuName: String?,
    menuIcon: String?,
    menuDarkIcon: String?,
    menuUrl: String?,
    val children: List<ChildrenMenuItem>?
) : BaseMenuItem(menuId, menuName, menuIcon, menuDarkIcon, menuUrl) {
    companion object {
        @Keep
        @Transient
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}

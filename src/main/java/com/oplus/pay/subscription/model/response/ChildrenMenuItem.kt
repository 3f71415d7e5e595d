/*
 * Extends a menu entry with its own nested entries, forming a tree whose depth nothing here
 * limits.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep
import com.meituan.robust.ChangeQuickRedirect

@Keep
class ChildrenMenuItem : BaseMenuItem {

    /**
     * 菜单的子集菜单
     */
    val children: List<ChildrenMenuItem>?

    constructor(
        title: String?,
        titleDesc: String?,
        linkUrl: String?,
        linkUrlBackup: String?,
        menuCode: String?,
        children: List<ChildrenMenuItem>?
    ) : super(title, titleDesc, linkUrl, linkUrlBackup, menuCode) {
        // Nullable. Each child is itself a ChildrenMenuItem, so the same fields and nesting repeat
        // at every level.
        this.children = children
    }

    companion object{
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

}

/*
 * Extends BaseMenuItem by passing up the five shared fields, and adds a count string and nullable
 * child menu items.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
class VirtualAssetMenuItem(
    id: String?,
    name: String?,
    icon: String?,
    title: String?,
    subtitle: String?,
    val num: String?,
    val children: MutableList<ChildrenMenuItem>?
) : BaseMenuItem(id, name, icon, title, subtitle) {
}

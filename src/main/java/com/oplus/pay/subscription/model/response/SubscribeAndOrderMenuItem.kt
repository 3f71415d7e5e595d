/*
 * Menu entry that passes menuId, name, desc, extra and url to BaseMenuItem and adds icon, num and
 * nested children.
 */
package com.oplus.pay.subscription.model.response

import androidx.annotation.Keep

@Keep
class SubscribeAndOrderMenuItem(
    menuId: String?,
    name: String?,
    desc: String?,
    extra: String?,
    url: String?,
    val icon: String?,
    val num: String?,
    val children: List<ChildrenMenuItem>?
) : BaseMenuItem(menuId, name, desc, extra, url)
